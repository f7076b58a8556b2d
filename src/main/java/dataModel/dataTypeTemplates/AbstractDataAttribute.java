/*
 * Holds what DA and BDA share: the bType, type and fc attributes, each removed from the element
 * when empty, and Val children.
 */
package main.java.dataModel.dataTypeTemplates;

import main.java.dataModel.DataModelObject;
import main.java.dataModel.NamedObject;

import org.w3c.dom.Element;

/**
 * A DA or BDA: its bType, and for a struct or enum its type, which names a DAType or EnumType.
 */
public abstract class AbstractDataAttribute extends NamedObject {

	private String bType = "";
	private String type = "";
	private String fc = "";

	public AbstractDataAttribute() {
	}

	protected AbstractDataAttribute(AbstractDataAttribute attribute) {
		super(attribute);
		bType = attribute.getbType();
		type = attribute.getType();
		fc = attribute.getFc();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setbType(element.getAttribute("bType"));
		setType(element.getAttribute("type"));
		setFc(element.getAttribute("fc"));
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("bType", bType);
		writeAttribute("type", type);
		writeAttribute("fc", fc);
		super.setElementAttributes();
	}

	@Override
	protected String[] getChildKinds() {
		// Val is the only child kind. A struct's members are therefore not children here; they are
		// the BDA children of a DAType.
		return new String[] {"Val"};
	}

	public boolean isStructType() {
		// The comparison is exact and case-sensitive. A differently cased or empty bType counts as
		// neither struct nor enum. Because equals is called on the literal, a null bType returns
		// false instead of throwing.
		return "Struct".equals(bType);
	}

	public boolean isEnumType() {
		return "Enum".equals(bType);
	}

	public String getbType() {
		return bType;
	}

	public void setbType(String bType) {
		this.bType = bType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFc() {
		return fc;
	}

	public void setFc(String fc) {
		this.fc = fc;
	}
}
