/*
 * Reads a publishing SCL file into GoosePublication objects. The constructor parses the file, maps
 * the DataTypeTemplates types by id, then reads each IED and scans its LN0s for GSEControl
 * elements. A control block becomes a publication only when its datSet names a DataSet of that LN0
 * and a GSE under a ConnectedAP of the same IED names its LDevice and control block. Each FCDA of
 * the data set becomes a DataSetElem whose basic type is resolved by walking the types map along
 * the FCDA's DO and DA names.
 */
package main.java.subscription;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import main.java.application.SCLParser;
import main.java.dataModel.AnyLN;
import main.java.dataModel.DataModelObject;
import main.java.dataModel.DataSet;
import main.java.dataModel.FCDA;
import main.java.dataModel.IED;
import main.java.dataModel.LDevice;
import main.java.dataModel.communication.GSE;
import main.java.dataModel.dataTypeTemplates.AbstractDataAttribute;
import main.java.dataModel.dataTypeTemplates.DO;
import main.java.dataModel.dataTypeTemplates.DataTypeTemplates;
import main.java.dataModel.dataTypeTemplates.TemplateType;
import main.java.utils.ErrorAlert;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The GOOSE publications of an SCD file: each GSEControl of an IED's LN0, with the DataSet it names
 * and the GSE of the Communication section that addresses it.
 */
public class SubscriptionInput {

	/**
	 * Filled only by the constructor, in the document order of the IEDs and their LN0s.
	 */
	private final List<GoosePublication> publications = new ArrayList<>();
	/** The publishing file's types by their id. */
	private final Map<String, DataModelObject> types = new HashMap<>();

	public SubscriptionInput(File file) {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			// The external DTD is not loaded, so a DOCTYPE that points to an absent file does not
			// stop the parse.
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			Document document = dbFactory.newDocumentBuilder().parse(file);
			// The "*" namespace matches these elements whatever namespace the file uses.
			NodeList templates = document.getElementsByTagNameNS("*", "DataTypeTemplates");
			// Only the first DataTypeTemplates element is read; with duplicate ids, the later type
			// replaces the earlier one in the map.
			if (templates.getLength() > 0) {
				DataTypeTemplates dataTypeTemplates = new DataTypeTemplates();
				dataTypeTemplates.read((Element) templates.item(0), null);
				for (DataModelObject type : dataTypeTemplates.getChildren()) {
					types.put(((TemplateType) type).getId(), type);
				}
			}
			NodeList ieds = document.getElementsByTagNameNS("*", "IED");
			for (int i = 0; i < ieds.getLength(); i++) {
				IED ied = new IED();
				ied.read((Element) ieds.item(i), null);
				// The whole document is passed on because the GSE lookup searches the
				// Communication section, outside the IED.
				readPublications(document, ied);
			}
		} catch (SAXException | IOException | ParserConfigurationException e) {
			// After a parse error the alert is shown and the lists stay as they were, empty if the
			// failure came before any IED was read.
			new ErrorAlert(e.getLocalizedMessage()).showAndWait();
		}
	}

	private void readPublications(Document document, IED ied) {
		for (DataModelObject object : ied.getChildrenDeeper()) {
			if (object.getElementName().equals("LN0")) {
				// The LN0 is taken to sit directly under an LDevice, whose inst is part of the GSE
				// lookup.
				LDevice lDevice = (LDevice) object.getParent();
				for (Element gseControl : children(object.getElement(), "GSEControl")) {
					DataSet dataSet = null;
					// When several data sets share the name, the last one in the list is used.
					for (DataSet ds : ((AnyLN) object).getChildrenDataSet()) {
						if (ds.getName().equals(gseControl.getAttribute("datSet"))) {
							dataSet = ds;
						}
					}
					GSE gse = findGSE(document, ied.getName(), lDevice.getInst(), gseControl.getAttribute("name"));
					// A control block without a matching data set or GSE is skipped without
					// notice.
					if (dataSet != null && gse != null) {
						List<DataSetElem> elements = new ArrayList<>();
						for (FCDA fcda : dataSet.getChildrenFCDA()) {
							DataSetElem dse = new DataSetElem(fcda);
							dse.setType(findBType(ied, fcda));
							elements.add(dse);
						}
						publications.add(new GoosePublication(gseControl.getAttribute("appID"), ied, gse, dataSet, elements));
					}
				}
			}
		}
	}

	/**
	 * Returns the first GSE in document order among the direct GSE children of each ConnectedAP
	 * for the IED name, or null.
	 */
	private GSE findGSE(Document document, String iedName, String ldInst, String cbName) {
		NodeList connectedAPs = document.getElementsByTagNameNS("*", "ConnectedAP");
		for (int i = 0; i < connectedAPs.getLength(); i++) {
			Element connectedAP = (Element) connectedAPs.item(i);
			if (connectedAP.getAttribute("iedName").equals(iedName)) {
				for (Element gseElement : children(connectedAP, "GSE")) {
					if (gseElement.getAttribute("ldInst").equals(ldInst) && gseElement.getAttribute("cbName").equals(cbName)) {
						GSE gse = new GSE();
						gse.read(gseElement, null);
						return gse;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The bType of the DA or BDA that the FCDA names, from the publisher's templates; null when it
	 * does not resolve.
	 */
	private String findBType(IED ied, FCDA fcda) {
		// Among the IED's LNs, the last one whose LDevice inst, prefix, lnClass and inst all equal
		// the FCDA's gives the LNodeType; the definition stays null when none matches or its
		// lnType is unknown.
		DataModelObject definition = null;
		for (DataModelObject object : ied.getChildrenDeeper()) {
			if (object instanceof AnyLN && object.getParent() instanceof LDevice
					&& ((LDevice) object.getParent()).getInst().equals(fcda.getLdInst())
					&& ((AnyLN) object).getPrefix().equals(fcda.getPrefix())
					&& ((AnyLN) object).getLnClass().equals(fcda.getLnClass())
					&& ((AnyLN) object).getInst().equals(fcda.getLnInst())) {
				definition = types.get(((AnyLN) object).getLnType());
			}
		}
		// An FCDA without a daName names a whole DO, which has no single bType.
		if (fcda.getDaName().isEmpty()) {
			return null;
		}
		// Walks the path one name at a time; e.g. doName "Pos" and daName "stVal" give "Pos",
		// found as a DO of the LNodeType, then "stVal", found as a DA of the DO's DOType. Once a
		// step gives null, every later step stays null.
		for (String name : (fcda.getDoName() + "." + fcda.getDaName()).split("\\.")) {
			definition = findChild(definition, name);
		}
		// A path that ends on a DO instead of a DA or BDA also gives null.
		return definition instanceof AbstractDataAttribute ? ((AbstractDataAttribute) definition).getbType() : null;
	}

	/**
	 * A DO or a DA is first replaced by the type that its type attribute names; any other object,
	 * such as the LNodeType, is searched directly. A null definition, or a type that is not in the
	 * map, gives null.
	 */
	private DataModelObject findChild(DataModelObject definition, String name) {
		DataModelObject type = definition;
		if (definition instanceof DO) {
			type = types.get(((DO) definition).getType());
		} else if (definition instanceof AbstractDataAttribute) {
			type = types.get(((AbstractDataAttribute) definition).getType());
		}
		if (type != null) {
			for (DataModelObject child : type.getChildren()) {
				if (SCLParser.getName(child).equals(name)) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * Only direct element children, compared by the name that SCLParser.getName gives;
	 * SubscriptionModel also uses this to read its Private.
	 */
	static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && SCLParser.getName(n).equals(name)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/**
	 * The list itself, which SubscriptionModel.loadPublications takes over.
	 */
	public List<GoosePublication> getPublications() {
		return publications;
	}
}
