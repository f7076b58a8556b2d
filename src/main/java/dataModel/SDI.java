/*
 * Models a structured data instance that nests further SDIs and DAIs. It also builds an SDI form
 * whose controller is initialised with this object.
 */
package main.java.dataModel;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

import main.java.controller.SDIController;

public class SDI extends DataInstance {

	private final String elementName = "SDI";
	private SDIController controller;

	public SDI() {
	}

	public SDI(SDI sdi) {
		super(sdi);
	}

	@Override
	protected String[] getChildKinds() {
		return new String[] {"SDI", "DAI"};
	}

	@Override
	public Node generateOptions() {
		FXMLLoader loader = loadForm("SDI.fxml");
		if (loader != null) {
			// The controller is kept so that updateObject and updateForm can move values between
			// the form and the object. Before a form is built, or after the FXML fails to load,
			// both do nothing.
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

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public SDI copy() {
		return new SDI(this);
	}
}
