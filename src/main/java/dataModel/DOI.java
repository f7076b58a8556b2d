package main.java.dataModel;

import java.util.List;

import main.java.application.SCLParser;
import main.java.dataModel.dataTypeTemplates.AbstractDataAttribute;
import main.java.dataModel.dataTypeTemplates.SDO;

public class DOI extends DataInstance {

	private final String elementName = "DOI";

	public DOI() {
	}

	public DOI(DOI doi) {
		super(doi);
	}

	@Override
	protected String[] getChildKinds() {
		return new String[] {"SDI", "DAI"};
	}

	/**
	 * Creates an SDI for each SDO or struct DA of the DO's type, and a DAI for each other DA, where
	 * none of that name is there yet.
	 */
	@Override
	public void defineAllChildren() {
		List<DataModelObject> existing = getChildren();
		for (DataModelObject definition : SCLParser.getTypeChildren(dttObject)) {
			String name = SCLParser.getName(definition);
			if (existing.stream().noneMatch(child -> name.equals(((DataInstance) child).getName()))) {
				DataInstance child;
				if (definition instanceof SDO || ((AbstractDataAttribute) definition).isStructType()) {
					child = new SDI();
				} else {
					child = new DAI();
				}
				child.setName(name);
				addChild(child);
				child.setDttObject();
			}
		}
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public DOI copy() {
		return new DOI(this);
	}
}
