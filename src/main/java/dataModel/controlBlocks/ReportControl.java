/*
 * Adds the datSet attribute to a named control and holds it only as a string, with no link to any
 * DataSet object. TrgOps is its only child kind, and it has one at most.
 */
package main.java.dataModel.controlBlocks;

import java.util.List;

import main.java.dataModel.DataModelObject;
import main.java.dataModel.NamedObject;

import org.w3c.dom.Element;

/**
 * A ReportControl; it holds its TrgOps, so the file's TrgOps is read and written.
 */
public class ReportControl extends NamedObject {

	private final String elementName = "ReportControl";
	private String datSet = "";

	public ReportControl() {
	}

	public ReportControl(ReportControl reportControl) {
		super(reportControl);
		datSet = reportControl.getDatSet();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setDatSet(element.getAttribute("datSet"));
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("datSet", datSet);
		super.setElementAttributes();
	}

	@Override
	protected String[] getChildKinds() {
		// Any other element inside the control is never modelled and stays in the DOM as it was
		// read.
		return new String[] {"TrgOps"};
	}

	@Override
	protected List<String> getSingleKinds() {
		// Makes getPossibleChildren(true) stop offering TrgOps once there is one. read still adds
		// every TrgOps that it finds.
		return List.of("TrgOps");
	}

	public String getDatSet() {
		return datSet;
	}

	public void setDatSet(String datSet) {
		this.datSet = datSet;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public ReportControl copy() {
		return new ReportControl(this);
	}
}
