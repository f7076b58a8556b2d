/*
 * A data attribute of a DOType, sharing every attribute and its Val children with BDA.
 */
package main.java.dataModel.dataTypeTemplates;

public class DA extends AbstractDataAttribute {

	private final String elementName = "DA";

	public DA() {
	}

	public DA(DA attribute) {
		super(attribute);
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public DA copy() {
		return new DA(this);
	}
}
