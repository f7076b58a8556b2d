package main.java.dataModel;

import org.w3c.dom.Element;

/**
 * An object named by its name attribute; its label is its element name and its name.
 */
public abstract class NamedObject extends UnNaming {

	private String name = "";

	public NamedObject() {
	}

	protected NamedObject(NamedObject object) {
		super(object);
		name = object.getName();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setName(element.getAttribute("name"));
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("name", name);
		super.setElementAttributes();
	}

	public String getName() {
		return name;
	}

	/**
	 * A null name, as an empty choice gives, is kept as empty.
	 */
	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	@Override
	public String getTextValue() {
		return getElementName() + " " + name;
	}
}
