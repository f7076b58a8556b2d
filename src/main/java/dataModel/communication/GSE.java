/*
 * Reads a GSE: ldInst and cbName name the control block, and each P element under an Address
 * becomes a map entry from its type to its trimmed text. GSE neither overrides
 * setElementAttributes nor lists child kinds, so generateElement leaves its element as it was
 * read.
 */
package main.java.dataModel.communication;

import java.util.LinkedHashMap;
import java.util.Map;

import main.java.application.SCLParser;
import main.java.dataModel.DataModelObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The GSE of a ConnectedAP in the Communication section: the address of one GOOSE control block.
 */
public class GSE extends DataModelObject {

	private final String elementName = "GSE";
	private String ldInst = "";
	private String cbName = "";
	/** The P values of the Address by their type: MAC-Address, APPID, VLAN-ID, VLAN-PRIORITY. */
	private final Map<String, String> addressValues = new LinkedHashMap<>();

	public GSE() {
	}

	public GSE(GSE gse) {
		super(gse);
		ldInst = gse.getLdInst();
		cbName = gse.getCbName();
		addressValues.putAll(gse.getAddressValues());
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		ldInst = element.getAttribute("ldInst");
		cbName = element.getAttribute("cbName");
		// Address and P are walked directly rather than modelled. Because no child kinds are
		// listed, the base read creates no children.
		for (Node address = element.getFirstChild(); address != null; address = address.getNextSibling()) {
			if ("Address".equals(SCLParser.getName(address))) {
				for (Node p = address.getFirstChild(); p != null; p = p.getNextSibling()) {
					if ("P".equals(SCLParser.getName(p))) {
						// A later P with the same type replaces the value but keeps the key's
						// first position. A P without a type is stored under the empty key. Text
						// such as " 1000 " is stored as "1000".
						addressValues.put(((Element) p).getAttribute("type"), p.getTextContent().trim());
					}
				}
			}
		}
		super.read(element, parent);
	}

	public String getLdInst() {
		return ldInst;
	}

	public String getCbName() {
		return cbName;
	}

	public Map<String, String> getAddressValues() {
		// Returns the live map, so changes made through it affect this object. The copy
		// constructor copies the entries, so a copy does not share them.
		return addressValues;
	}

	@Override
	public String getTextValue() {
		// Gives a label such as "GSE LD0.gcb1".
		return elementName + " " + ldInst + "." + cbName;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public GSE copy() {
		return new GSE(this);
	}
}
