/*
 * Logical node type of the templates section, whose children are DO elements. Besides the id that
 * TemplateType handles, it carries an lnClass attribute, which read, setElementAttributes and the
 * copy constructor each handle before handing over to the superclass.
 */
package main.java.dataModel.dataTypeTemplates;

import main.java.dataModel.DataModelObject;

import org.w3c.dom.Element;

public class LNodeType extends TemplateType {

	private final String elementName = "LNodeType";
	private String lnClass = "";

	public LNodeType() {
	}

	public LNodeType(LNodeType lNodeType) {
		super(lNodeType);
		lnClass = lNodeType.getLnClass();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		// DOM getAttribute gives an empty string when the attribute is absent, so lnClass is never
		// set to null here.
		setLnClass(element.getAttribute("lnClass"));
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("lnClass", lnClass);
		super.setElementAttributes();
	}

	@Override
	protected String[] getChildKinds() {
		return new String[] {"DO"};
	}

	public String getLnClass() {
		return lnClass;
	}

	public void setLnClass(String lnClass) {
		this.lnClass = lnClass;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public LNodeType copy() {
		return new LNodeType(this);
	}
}
