package main.java.dataModel;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

import main.java.controller.ValController;

import org.w3c.dom.Element;

/**
 * The value of a DAI (or of a DA in the templates), held as the element's text.
 */
public class Val extends DataModelObject {

	private final String elementName = "Val";
	private ValController controller;
	private String sGroup = "";
	private String value = "";

	public Val() {
	}

	public Val(Val val) {
		super(val);
		sGroup = val.getsGroup();
		value = val.getValue();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setsGroup(element.getAttribute("sGroup"));
		setValue(element.getTextContent());
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("sGroup", sGroup);
		element.setTextContent(value);
		super.setElementAttributes();
	}

	/**
	 * The form offers the enum literals of its DAI's type.
	 */
	@Override
	public Node generateOptions() {
		FXMLLoader loader = loadForm("Val.fxml");
		if (loader != null) {
			controller = loader.getController();
			controller.initValues(getParent());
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

	public String getsGroup() {
		return sGroup;
	}

	public void setsGroup(String sGroup) {
		this.sGroup = sGroup;
	}

	public String getValue() {
		return value;
	}

	/**
	 * A null value, as an empty choice gives, is kept as empty.
	 */
	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	@Override
	public String getTextValue() {
		return elementName + " " + value;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public Val copy() {
		return new Val(this);
	}
}
