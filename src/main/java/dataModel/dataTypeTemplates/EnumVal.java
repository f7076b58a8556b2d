package main.java.dataModel.dataTypeTemplates;

import main.java.dataModel.DataModelObject;

import org.w3c.dom.Element;

/**
 * One literal of an enum type, held as the element's text; its label is the literal.
 */
public class EnumVal extends DataModelObject {

	private final String elementName = "EnumVal";
	private String ord = "";

	public EnumVal() {
	}

	public EnumVal(EnumVal enumVal) {
		super(enumVal);
		ord = enumVal.getOrd();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setOrd(element.getAttribute("ord"));
		setTextValue(element.getTextContent());
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("ord", ord);
		element.setTextContent(getTextValue());
		super.setElementAttributes();
	}

	/**
	 * The literal that a Val of this enum holds.
	 */
	public String getDescription() {
		return getTextValue();
	}

	public String getOrd() {
		return ord;
	}

	public void setOrd(String ord) {
		this.ord = ord;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public EnumVal copy() {
		return new EnumVal(this);
	}
}
