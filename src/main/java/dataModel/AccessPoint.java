package main.java.dataModel;

import java.util.List;

import org.w3c.dom.Element;

public class AccessPoint extends UnNaming {

	private final String elementName = "AccessPoint";
	private String name = "";

	public AccessPoint() {
	}

	public AccessPoint(AccessPoint accessPoint) {
		super(accessPoint);
		name = accessPoint.getName();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setName(element.getAttribute("name"));
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("name", name);
		super.setElementAttributes();
	}

	@Override
	protected String[] getChildKinds() {
		return new String[] {"Server"};
	}

	@Override
	protected List<String> getSingleKinds() {
		return List.of("Server");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getTextValue() {
		return elementName + " " + name;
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
