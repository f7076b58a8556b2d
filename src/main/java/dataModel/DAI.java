/*
 * Models a DAI, which reads its sAddr and valKind attributes from its element and writes them
 * back. Val is its one child kind and is also named single. Its edit form comes from DAI.fxml,
 * whose controller moves values between the form and the object.
 */
package main.java.dataModel;

import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

import main.java.controller.DAIController;

import org.w3c.dom.Element;

public class DAI extends DataInstance {

	private final String elementName = "DAI";
	private DAIController controller;
	private String sAddr = "";
	private String valKind = "";

	public DAI() {
	}

	public DAI(DAI dai) {
		super(dai);
		sAddr = dai.getsAddr();
		valKind = dai.getValKind();
	}

	/**
	 * Reads its own attributes before the superclass read. getAttribute gives an empty string for
	 * a missing attribute, so both fields never hold null.
	 */
	@Override
	public void read(Element element, DataModelObject parent) {
		setsAddr(element.getAttribute("sAddr"));
		setValKind(element.getAttribute("valKind"));
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("sAddr", sAddr);
		writeAttribute("valKind", valKind);
		super.setElementAttributes();
	}

	@Override
	protected String[] getChildKinds() {
		return new String[] {"Val"};
	}

	@Override
	protected List<String> getSingleKinds() {
		return List.of("Val");
	}

	@Override
	public Node generateOptions() {
		FXMLLoader loader = loadForm("DAI.fxml");
		// When loadForm gives null, no controller is kept, so updateObject and updateForm do
		// nothing and the object keeps its values.
		if (loader != null) {
			controller = loader.getController();
			controller.initNames(this);
		}
		return formOf(loader);
	}

	@Override
	public void updateObject() {
		if (controller != null)
			controller.updateObject(this);
	}

	@Override
	public void updateForm() {
		if (controller != null)
			controller.updateForm(this);
	}

	public String getsAddr() {
		return sAddr;
	}

	public void setsAddr(String sAddr) {
		this.sAddr = sAddr;
	}

	public String getValKind() {
		return valKind;
	}

	public void setValKind(String valKind) {
		this.valKind = valKind;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public DAI copy() {
		return new DAI(this);
	}
}
