/*
 * Holds LDevice children and is labelled with the fixed text "Server". A copy takes over that
 * label through the base copy constructor.
 */
package main.java.dataModel;

public class Server extends UnNaming {

	private final String elementName = "Server";

	public Server() {
		setTextValue(elementName);
	}

	public Server(Server server) {
		super(server);
	}

	@Override
	protected String[] getChildKinds() {
		return new String[] {"LDevice"};
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public Server copy() {
		return new Server(this);
	}
}
