/*
 * Reads desc before handing the element on to the base, and writes it before the base's
 * attributes. An empty desc, including one that was absent on reading, removes the attribute from
 * the element.
 */
package main.java.dataModel;

import org.w3c.dom.Element;

/**
 * An object whose element carries the desc attribute (tUnNaming of SCL).
 */
public abstract class UnNaming extends DataModelObject {

	private String desc = "";

	public UnNaming() {
	}

	protected UnNaming(UnNaming object) {
		super(object);
		desc = object.getDesc();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setDesc(element.getAttribute("desc"));
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("desc", desc);
		super.setElementAttributes();
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
