/*
 * Models the AccessPoint element: Server is its one child kind, and it is also named among the
 * single kinds. copy goes through the copy constructor.
 */
package main.java.dataModel;

import java.util.List;

public class AccessPoint extends NamedObject {

	private final String elementName = "AccessPoint";

	public AccessPoint() {
	}

	public AccessPoint(AccessPoint accessPoint) {
		super(accessPoint);
	}

	@Override
	protected String[] getChildKinds() {
		return new String[] {"Server"};
	}

	@Override
	protected List<String> getSingleKinds() {
		return List.of("Server");
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public AccessPoint copy() {
		return new AccessPoint(this);
	}
}
