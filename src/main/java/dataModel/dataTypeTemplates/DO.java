package main.java.dataModel.dataTypeTemplates;

import main.java.dataModel.DataModelObject;
import main.java.dataModel.UnNaming;

import org.w3c.dom.Element;

/**
 * A data object of an LNodeType; its type names a DOType.
 */
public class DO extends UnNaming {

	private final String elementName = "DO";
	private String name = "";
	private String type = "";

	public DO() {
	}

	public DO(DO dataObject) {
		super(dataObject);
		name = dataObject.getName();
		type = dataObject.getType();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setName(element.getAttribute("name"));
		setType(element.getAttribute("type"));
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("name", name);
		writeAttribute("type", type);
		super.setElementAttributes();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getTextValue() {
		return getElementName() + " " + name;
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
