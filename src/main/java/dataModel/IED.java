package main.java.dataModel;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class IED extends UnNaming {

	private final String elementName = "IED";
	private String name = "";

	public IED() {
	}

	public IED(IED ied) {
		super(ied);
		name = ied.getName();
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
		return new String[] {"Private", "AccessPoint"};
	}

	public ArrayList<Private> getChildrenPrivate() {
		return getChildrenOf("Private");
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
	public IED copy() {
		return new IED(this);
	}
}
