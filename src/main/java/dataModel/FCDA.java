package main.java.dataModel;

import main.java.application.SCLParser;
import main.java.dataModel.dataTypeTemplates.DA;
import main.java.dataModel.dataTypeTemplates.SDO;

import org.w3c.dom.Element;

/**
 * A member of a data set: the reference to a DO or DA of an LN.
 */
public class FCDA extends DataModelObject {

	private final String elementName = "FCDA";
	private String ldInst = "";
	private String prefix = "";
	private String lnClass = "";
	private String lnInst = "";
	private String doName = "";
	private String daName = "";
	private String fc = "";

	public FCDA() {
	}

	public FCDA(FCDA fcda) {
		super(fcda);
		ldInst = fcda.getLdInst();
		prefix = fcda.getPrefix();
		lnClass = fcda.getLnClass();
		lnInst = fcda.getLnInst();
		doName = fcda.getDoName();
		daName = fcda.getDaName();
		fc = fcda.getFc();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		ldInst = element.getAttribute("ldInst");
		prefix = element.getAttribute("prefix");
		lnClass = element.getAttribute("lnClass");
		lnInst = element.getAttribute("lnInst");
		doName = element.getAttribute("doName");
		daName = element.getAttribute("daName");
		fc = element.getAttribute("fc");
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("ldInst", ldInst);
		writeAttribute("prefix", prefix);
		writeAttribute("lnClass", lnClass);
		writeAttribute("lnInst", lnInst);
		writeAttribute("doName", doName);
		writeAttribute("daName", daName);
		writeAttribute("fc", fc);
		super.setElementAttributes();
	}

	/**
	 * Takes the reference of a DOI, SDI or DAI: the names of the DOI and of the SDIs that stand for
	 * sub-DOs make doName, those of the SDIs that stand for struct attributes and of the DAI make
	 * daName; fc comes from the DA that the reference goes through, or for a DO from its type's
	 * first DA.
	 */
	public void initializeAttributesByObject(DataModelObject object) {
		doName = "";
		daName = "";
		fc = "";
		DataModelObject definition = object.getDttObject();
		while (object instanceof DataInstance) {
			String name = ((DataInstance) object).getName();
			if (object instanceof DOI || object.getDttObject() instanceof SDO) {
				doName = doName.isEmpty() ? name : name + "." + doName;
			} else {
				daName = daName.isEmpty() ? name : name + "." + daName;
			}
			if (object.getDttObject() instanceof DA) {
				fc = ((DA) object.getDttObject()).getFc();
			}
			object = object.getParent();
		}
		if (fc.isEmpty()) {
			for (DataModelObject child : SCLParser.getTypeChildren(definition)) {
				if (child instanceof DA) {
					fc = ((DA) child).getFc();
					break;
				}
			}
		}
		if (object instanceof AnyLN) {
			prefix = ((AnyLN) object).getPrefix();
			lnClass = ((AnyLN) object).getLnClass();
			lnInst = ((AnyLN) object).getInst();
			if (object.getParent() instanceof LDevice) {
				ldInst = ((LDevice) object.getParent()).getInst();
			}
		}
	}

	public String getLdInst() {
		return ldInst;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getLnClass() {
		return lnClass;
	}

	public String getLnInst() {
		return lnInst;
	}

	public String getDoName() {
		return doName;
	}

	public String getDaName() {
		return daName;
	}

	public String getFc() {
		return fc;
	}

	@Override
	public String getTextValue() {
		return elementName + " " + ldInst + "/" + prefix + lnClass + lnInst + "." + doName
				+ (daName.isEmpty() ? "" : "." + daName) + " [" + fc + "]";
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public FCDA copy() {
		return new FCDA(this);
	}
}
