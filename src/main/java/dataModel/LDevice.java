/*
 * Models a logical device that is identified by its inst attribute rather than by a name. It holds
 * at most one LN0 and any number of LN children.
 */
package main.java.dataModel;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class LDevice extends UnNaming {

	private final String elementName = "LDevice";
	private String inst = "";

	public LDevice() {
	}

	public LDevice(LDevice lDevice) {
		super(lDevice);
		inst = lDevice.getInst();
	}

	@Override
	public void read(Element element, DataModelObject parent) {
		setInst(element.getAttribute("inst"));
		super.read(element, parent);
	}

	@Override
	protected void setElementAttributes() {
		writeAttribute("inst", inst);
		super.setElementAttributes();
	}

	@Override
	protected String[] getChildKinds() {
		// LN0 comes before LN, so a new LN0 element is placed ahead of every LN element in the
		// DOM.
		return new String[] {"LN0", "LN"};
	}

	@Override
	protected List<String> getSingleKinds() {
		// Makes getPossibleChildren(true) stop offering LN0 once the device already has one.
		return List.of("LN0");
	}

	/**
	 * The live list of the LNs (LN0 not included).
	 */
	public ArrayList<LN> getChildrenLN() {
		return getChildrenOf("LN");
	}

	/**
	 * LN0 first, then the LNs.
	 */
	public ArrayList<AnyLN> getChildrenAnyLN() {
		// A new list on each call, so changing it adds or removes no children, unlike the live
		// list from getChildrenLN.
		ArrayList<AnyLN> list = new ArrayList<>(this.<AnyLN>getChildrenOf("LN0"));
		list.addAll(getChildrenLN());
		return list;
	}

	public String getInst() {
		return inst;
	}

	public void setInst(String inst) {
		this.inst = inst;
	}

	@Override
	public String getTextValue() {
		// Gives a label such as "LDevice LD0".
		return elementName + " " + inst;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public LDevice copy() {
		return new LDevice(this);
	}
}
