/*
 * The templates section, holding LNodeType, DOType, DAType and EnumType children in that order.
 * This order also decides where a new type's element is inserted. Its label is the fixed element
 * name.
 */
package main.java.dataModel.dataTypeTemplates;

import main.java.dataModel.DataModelObject;

public class DataTypeTemplates extends DataModelObject {

	private final String elementName = "DataTypeTemplates";

	public DataTypeTemplates() {
		setTextValue(elementName);
	}

	public DataTypeTemplates(DataTypeTemplates dataTypeTemplates) {
		super(dataTypeTemplates);
	}

	@Override
	protected String[] getChildKinds() {
		return new String[] {"LNodeType", "DOType", "DAType", "EnumType"};
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public DataTypeTemplates copy() {
		return new DataTypeTemplates(this);
	}
}
