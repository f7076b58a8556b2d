package main.java.dataModel;

import java.util.ArrayList;

import main.java.application.SCLParser;
import main.java.dataModel.dataTypeTemplates.DO;

import org.w3c.dom.Element;

/**
 * An LN or LN0; it resolves to the LNodeType that its lnType names.
 */
public abstract class AnyLN extends UnNaming {

	private String lnClass = "";
	private String inst = "";
	private String lnType = "";

	public AnyLN() {
	}

	protected AnyLN(AnyLN anyLN) {
		super(anyLN);
		lnClass = anyLN.getLnClass();
		inst = anyLN.getInst();
		lnType = anyLN.getLnType();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setLnClass(element.getAttribute("lnClass"));
		setInst(element.getAttribute("inst"));
		setLnType(element.getAttribute("lnType"));
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("lnClass", lnClass);
		// inst is required, empty for an LN0
		element.setAttribute("inst", inst);
		writeAttribute("lnType", lnType);
		super.setElementAttributes();
	}

	@Override
	protected String[] getChildKinds() {
		return new String[] {"DataSet", "ReportControl", "DOI"};
	}

	public ArrayList<DataSet> getChildrenDataSet() {
		return getChildrenOf("DataSet");
	}

	@Override
	public void setDttObject() {
		dttObject = SCLParser.findTemplate("LNodeType", lnType);
	}

	/**
	 * Resolves this LN and all its descendants again.
	 */
	public void setChildrenTypes() {
		setDttObject();
		for (DataModelObject child : getChildrenDeeper()) {
			child.setDttObject();
		}
	}

	/**
	 * Creates a DOI for each DO of the LN's type that has none yet.
	 */
	@Override
	public void defineAllChildren() {
		if (dttObject != null) {
			ArrayList<DOI> dois = getChildrenOf("DOI");
			for (DataModelObject definition : dttObject.getChildren()) {
				String name = ((DO) definition).getName();
				if (dois.stream().noneMatch(doi -> name.equals(doi.getName()))) {
					DOI doi = new DOI();
					doi.setName(name);
					addChild(doi);
					doi.setDttObject();
				}
			}
		}
	}

	/**
	 * prefix, lnClass and inst joined, as an LN is named in a reference.
	 */
	public String getLnName() {
		return getPrefix() + lnClass + inst;
	}

	public String getPrefix() {
		return "";
	}

	public String getLnClass() {
		return lnClass;
	}

	public void setLnClass(String lnClass) {
		this.lnClass = lnClass;
	}

	public String getInst() {
		return inst;
	}

	public void setInst(String inst) {
		this.inst = inst;
	}

	public String getLnType() {
		return lnType;
	}

	public void setLnType(String lnType) {
		this.lnType = lnType;
	}

	@Override
	public String getTextValue() {
		return getElementName() + " " + getLnName();
	}
}
