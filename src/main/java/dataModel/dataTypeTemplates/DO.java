/*
 * Reads and writes the type attribute of a data object. type is kept only as a string, not as a
 * link to the DOType it names.
 */
package main.java.dataModel.dataTypeTemplates;

import main.java.dataModel.DataModelObject;
import main.java.dataModel.NamedObject;

import org.w3c.dom.Element;

/**
 * A data object of an LNodeType; its type names a DOType.
 */
public class DO extends NamedObject {

	private final String elementName = "DO";
	private String type = "";

	public DO() {
	}

	public DO(DO dataObject) {
		super(dataObject);
		type = dataObject.getType();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setType(element.getAttribute("type"));
		// type is set before the base reads name and desc. DO lists no child kinds, so nothing
		// inside its element is modelled.
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("type", type);
		super.setElementAttributes();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public DO copy() {
		return new DO(this);
	}
}
