/*
 * Models the root of a file, holding its IEDs and a single templates section in that order. Other
 * top-level elements are not modelled.
 */
package main.java.dataModel;

import java.util.ArrayList;
import java.util.List;

import main.java.dataModel.dataTypeTemplates.DataTypeTemplates;

/**
 * The root of an SCL file.
 */
public class SCL extends DataModelObject {

	private final String elementName = "SCL";

	public SCL() {
		// The label is the fixed text "SCL". A copy takes it over through the base copy
		// constructor, which copies textValue.
		setTextValue(elementName);
	}

	public SCL(SCL scl) {
		super(scl);
	}

	@Override
	protected String[] getChildKinds() {
		return new String[] {"IED", "DataTypeTemplates"};
	}

	@Override
	protected List<String> getSingleKinds() {
		// getPossibleChildren(true) offers no second DataTypeTemplates once one exists. read still
		// adds every one it finds, and the getter returns the first.
		return List.of("DataTypeTemplates");
	}

	public ArrayList<IED> getChildrenIed() {
		return getChildrenOf("IED");
	}

	/**
	 * The file's templates section, or null when it has none.
	 */
	public DataTypeTemplates getChildrenDataTypeTemplates() {
		ArrayList<DataTypeTemplates> list = getChildrenOf("DataTypeTemplates");
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public SCL copy() {
		return new SCL(this);
	}
}
