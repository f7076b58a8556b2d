/*
 * Models a data set with its FCDA members as children. It builds a readable path from the logical
 * node and logical device that enclose it.
 */
package main.java.dataModel;

import java.util.ArrayList;

public class DataSet extends NamedObject {

	private final String elementName = "DataSet";

	public DataSet() {
	}

	public DataSet(DataSet dataSet) {
		super(dataSet);
	}

	@Override
	protected String[] getChildKinds() {
		return new String[] {"FCDA"};
	}

	public ArrayList<FCDA> getChildrenFCDA() {
		return getChildrenOf("FCDA");
	}

	/**
	 * The LDevice, LN and name of the data set, e.g. "LD0/LLN0.Events".
	 */
	public String getPath() {
		String path = getName();
		// Without an AnyLN parent the path is only the name. If that LN does not sit in an
		// LDevice, the instance part and its slash are left out.
		if (getParent() instanceof AnyLN) {
			path = ((AnyLN) getParent()).getLnName() + "." + path;
			if (getParent().getParent() instanceof LDevice) {
				path = ((LDevice) getParent().getParent()).getInst() + "/" + path;
			}
		}
		return path;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public DataSet copy() {
		return new DataSet(this);
	}
}
