/*
 * Models an IED by its name and reads its Private and AccessPoint children. Only the Private
 * children have a typed getter.
 */
package main.java.dataModel;

import java.util.ArrayList;

public class IED extends NamedObject {

	private final String elementName = "IED";

	public IED() {
	}

	public IED(IED ied) {
		super(ied);
	}

	@Override
	protected String[] getChildKinds() {
		// This order decides where a new child's element is inserted among the existing ones.
		return new String[] {"Private", "AccessPoint"};
	}

	public ArrayList<Private> getChildrenPrivate() {
		return getChildrenOf("Private");
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public IED copy() {
		return new IED(this);
	}
}
