/*
 * A data object type in the templates that adds the cdc attribute and holds SDO and DA children.
 * SDO is listed first, so a new SDO element is inserted ahead of all DA elements.
 */
package main.java.dataModel.dataTypeTemplates;

import main.java.dataModel.DataModelObject;

import org.w3c.dom.Element;

public class DOType extends TemplateType {

	private final String elementName = "DOType";
	private String cdc = "";

	public DOType() {
	}

	public DOType(DOType doType) {
		super(doType);
		cdc = doType.getCdc();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setCdc(element.getAttribute("cdc"));
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("cdc", cdc);
		super.setElementAttributes();
	}

	@Override
	protected String[] getChildKinds() {
		return new String[] {"SDO", "DA"};
	}

	public String getCdc() {
		return cdc;
	}

	public void setCdc(String cdc) {
		this.cdc = cdc;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public DOType copy() {
		return new DOType(this);
	}
}
