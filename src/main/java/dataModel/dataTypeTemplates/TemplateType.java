/*
 * Base of the template types, which keeps the id attribute. Read, write and copy each handle the
 * id and then defer to UnNaming.
 */
package main.java.dataModel.dataTypeTemplates;

import main.java.dataModel.DataModelObject;
import main.java.dataModel.UnNaming;

import org.w3c.dom.Element;

/**
 * A type of the templates section, known by its id.
 */
public abstract class TemplateType extends UnNaming {

	private String id = "";

	public TemplateType() {
	}

	protected TemplateType(TemplateType type) {
		super(type);
		id = type.getId();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setId(element.getAttribute("id"));
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("id", id);
		super.setElementAttributes();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The label is the element name followed by the id, e.g. "LNodeType" and id "LLN0_1" give
	 * "LNodeType LLN0_1".
	 */
	@Override
	public String getTextValue() {
		return getElementName() + " " + id;
	}
}
