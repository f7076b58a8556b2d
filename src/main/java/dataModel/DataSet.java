package main.java.dataModel;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class DataSet extends UnNaming {

	private final String elementName = "DataSet";
	private String name = "";

	public DataSet() {
	}

	public DataSet(DataSet dataSet) {
		super(dataSet);
		name = dataSet.getName();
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
		return new String[] {"FCDA"};
	}

	public ArrayList<FCDA> getChildrenFCDA() {
		return getChildrenOf("FCDA");
	}

	/**
	 * The LDevice, LN and name of the data set, e.g. "LD0/LLN0.Events".
	 */
	public String getPath() {
		String path = name;
		if (getParent() instanceof AnyLN) {
			path = ((AnyLN) getParent()).getLnName() + "." + path;
			if (getParent().getParent() instanceof LDevice) {
				path = ((LDevice) getParent().getParent()).getInst() + "/" + path;
			}
		}
		return path;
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
	public DataSet copy() {
		return new DataSet(this);
	}
}
