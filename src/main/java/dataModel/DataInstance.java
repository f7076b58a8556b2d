package main.java.dataModel;

import main.java.application.SCLParser;

import org.w3c.dom.Element;

/**
 * A DOI, SDI or DAI: named, indexed, and resolved by its name within its parent's definition.
 */
public abstract class DataInstance extends UnNaming {

	private String name = "";
	private String ix = "";

	public DataInstance() {
	}

	protected DataInstance(DataInstance object) {
		super(object);
		name = object.getName();
		ix = object.getIx();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setName(element.getAttribute("name"));
		setIx(element.getAttribute("ix"));
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("name", name);
		writeAttribute("ix", ix);
		super.setElementAttributes();
	}

	@Override
	public void setDttObject() {
		dttObject = SCLParser.findDefinition(getParent() != null ? getParent().getDttObject() : null, name);
	}

	public String getName() {
		return name;
	}

	/**
	 * A null name, as an empty choice gives, is kept as empty.
	 */
	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getIx() {
		return ix;
	}

	public void setIx(String ix) {
		this.ix = ix;
	}

	@Override
	public String getTextValue() {
		return getElementName() + " " + name;
	}
}
