/*
 * Keeps the type attribute of a Private element and shows it in the label, for example "Private "
 * followed by the type.
 */
package main.java.dataModel;

import org.w3c.dom.Element;

/**
 * A Private element; its content stays in the DOM as it was read or written.
 */
public class Private extends DataModelObject {

	private final String elementName = "Private";
	private String type = "";

	public Private() {
	}

	public Private(Private priv) {
		super(priv);
		type = priv.getType();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setType(element.getAttribute("type"));
		// Private lists no child kinds, so the base read creates no children and generateElement
		// writes back only the type attribute.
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
	public String getTextValue() {
		return elementName + " " + type;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public Private copy() {
		return new Private(this);
	}
}
