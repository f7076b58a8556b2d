/*
 * Adds the prefix attribute to an LN. The prefix is read before, and written ahead of, everything
 * that AnyLN and the base classes handle.
 */
package main.java.dataModel;

import org.w3c.dom.Element;

public class LN extends AnyLN {

	private final String elementName = "LN";
	private String prefix = "";

	public LN() {
	}

	public LN(LN ln) {
		super(ln);
		prefix = ln.getPrefix();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setPrefix(element.getAttribute("prefix"));
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("prefix", prefix);
		super.setElementAttributes();
	}

	/**
	 * Overrides the AnyLN getter, so FCDA references built from this LN through AnyLN carry its
	 * prefix.
	 */
	@Override
	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public LN copy() {
		return new LN(this);
	}
}
