/*
 * A struct type in the templates whose members are its BDA children. Everything beyond the child
 * kind and element name comes from TemplateType.
 */
package main.java.dataModel.dataTypeTemplates;

public class DAType extends TemplateType {

	private final String elementName = "DAType";

	public DAType() {
	}

	public DAType(DAType daType) {
		super(daType);
	}

	@Override
	protected String[] getChildKinds() {
		return new String[] {"BDA"};
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public DAType copy() {
		return new DAType(this);
	}
}
