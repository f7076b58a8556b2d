/*
 * Template type for enumerations: it reads and writes its id through TemplateType, names EnumVal
 * as its only child kind, and copies itself through the copy constructor.
 */
package main.java.dataModel.dataTypeTemplates;

import java.util.ArrayList;

public class EnumType extends TemplateType {

	private final String elementName = "EnumType";

	public EnumType() {
	}

	public EnumType(EnumType enumType) {
		super(enumType);
	}

	@Override
	protected String[] getChildKinds() {
		return new String[] {"EnumVal"};
	}

	public ArrayList<EnumVal> getChildrenEnumVal() {
		return getChildrenOf("EnumVal");
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public EnumType copy() {
		return new EnumType(this);
	}
}
