/*
 * A member of a DAType. It adds only its element name to AbstractDataAttribute.
 */
package main.java.dataModel.dataTypeTemplates;

public class BDA extends AbstractDataAttribute {

	private final String elementName = "BDA";

	public BDA() {
	}

	public BDA(BDA attribute) {
		super(attribute);
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public BDA copy() {
		return new BDA(this);
	}
}
