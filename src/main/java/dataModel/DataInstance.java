/*
 * Reads and writes the ix attribute that data instances share, and resolves each instance's
 * definition by passing the parent's definition and the instance's own name to
 * SCLParser.findDefinition.
 */
package main.java.dataModel;

import main.java.application.SCLParser;

import org.w3c.dom.Element;

/**
 * A DOI, SDI or DAI: named, indexed, and resolved by its name within its parent's definition.
 */
public abstract class DataInstance extends NamedObject {

	private String ix = "";

	public DataInstance() {
	}

	protected DataInstance(DataInstance object) {
		super(object);
		ix = object.getIx();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setIx(element.getAttribute("ix"));
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("ix", ix);
		super.setElementAttributes();
	}

	@Override
	public void setDttObject() {
		// With no parent, null is passed in. The parent's link is read at the time of the call, so
		// a parent must be resolved before its children.
		dttObject = SCLParser.findDefinition(getParent() != null ? getParent().getDttObject() : null, getName());
	}

	public String getIx() {
		return ix;
	}

	public void setIx(String ix) {
		this.ix = ix;
	}
}
