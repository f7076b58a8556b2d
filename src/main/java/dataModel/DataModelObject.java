package main.java.dataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

import main.java.application.SCLParser;

import org.w3c.dom.Element;

/**
 * Base of every object of the SCL data model. An object mirrors one element of the DOM: read()
 * takes its attributes and creates the children it knows, setElementAttributes() writes them back.
 * Elements the model does not know stay in the DOM as they were read.
 */
public abstract class DataModelObject {

	protected Element element;
	private DataModelObject parent;
	private String textValue = "";
	/** The definition in the data type templates that this object resolves to, or null. */
	protected DataModelObject dttObject;
	/** Children by element name, in the order of getChildKinds(); each list is live. */
	private final LinkedHashMap<String, ArrayList<DataModelObject>> children = new LinkedHashMap<>();
	/** Elements of removed children, taken out of the DOM by generateElement(). */
	private final ArrayList<Element> removedElements = new ArrayList<>();

	public DataModelObject() {
	}

	/**
	 * Copy constructor for the subclasses: the copy has no element and keeps the type link.
	 */
	protected DataModelObject(DataModelObject object) {
		textValue = object.textValue;
		dttObject = object.dttObject;
	}

	public abstract String getElementName();

	public abstract DataModelObject copy();

	/**
	 * The element names of the children this object holds, in the order SCL gives them.
	 */
	protected String[] getChildKinds() {
		return new String[0];
	}

	/**
	 * Kinds of which this object holds one child at the most.
	 */
	protected List<String> getSingleKinds() {
		return Collections.emptyList();
	}

	public void read(Element element, DataModelObject parent) {
		this.element = element;
		this.parent = parent;
		List<String> kinds = Arrays.asList(getChildKinds());
		for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && kinds.contains(SCLParser.getName(n))) {
				DataModelObject child = SCLParser.createDataModelObject(SCLParser.getName(n));
				child.read((Element) n, this);
				addChild(child);
			}
		}
	}

	/**
	 * Writes the model's values into the element; the base writes nothing.
	 */
	protected void setElementAttributes() {
	}

	/**
	 * Sets the attribute, or removes it when the value is empty.
	 */
	protected void writeAttribute(String name, String value) {
		if (value == null || value.isEmpty()) {
			element.removeAttribute(name);
		} else {
			element.setAttribute(name, value);
		}
	}

	/**
	 * Writes this object and its children into the DOM: removed children leave it, new children
	 * get an element in this object's element, placed in the order of getChildKinds().
	 */
	public void generateElement() {
		for (Element removed : removedElements) {
			if (removed.getParentNode() == element) {
				element.removeChild(removed);
			}
		}
		removedElements.clear();
		setElementAttributes();
		for (DataModelObject child : getChildren()) {
			if (child.element == null) {
				child.createElement(element, findNextElement(child));
			}
			child.generateElement();
		}
	}

	/**
	 * Gives this new object an element at the end of the parent element and writes it there.
	 */
	public Element appendElement(Element parentElement) {
		createElement(parentElement, null);
		generateElement();
		return element;
	}

	private void createElement(Element parentElement, org.w3c.dom.Node before) {
		element = parentElement.getOwnerDocument().createElementNS(parentElement.getNamespaceURI(), getElementName());
		parentElement.insertBefore(element, before);
	}

	private org.w3c.dom.Node findNextElement(DataModelObject child) {
		List<DataModelObject> same = childList(child.getElementName());
		for (int i = same.indexOf(child) + 1; i < same.size(); i++) {
			Element next = same.get(i).element;
			if (next != null && next.getParentNode() == element) {
				return next;
			}
		}
		List<String> kinds = Arrays.asList(getChildKinds());
		int kind = kinds.indexOf(child.getElementName());
		for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && kinds.indexOf(SCLParser.getName(n)) > kind) {
				return n;
			}
		}
		return null;
	}

	protected ArrayList<DataModelObject> childList(String kind) {
		return children.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	/**
	 * The live list of the children of one kind.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends DataModelObject> ArrayList<T> getChildrenOf(String kind) {
		return (ArrayList<T>) childList(kind);
	}

	/**
	 * A new list on every call, so a caller may remove children while it loops over it.
	 */
	public ArrayList<DataModelObject> getChildren() {
		ArrayList<DataModelObject> list = new ArrayList<>();
		for (String kind : getChildKinds()) {
			list.addAll(childList(kind));
		}
		return list;
	}

	/**
	 * All descendants, each before its own children.
	 */
	public ArrayList<DataModelObject> getChildrenDeeper() {
		ArrayList<DataModelObject> list = new ArrayList<>();
		for (DataModelObject child : getChildren()) {
			list.add(child);
			list.addAll(child.getChildrenDeeper());
		}
		return list;
	}

	public void addChild(DataModelObject child) {
		childList(child.getElementName()).add(child);
		child.setParent(this);
	}

	public void removeChild(DataModelObject child) {
		if (childList(child.getElementName()).remove(child) && child.element != null) {
			removedElements.add(child.element);
		}
	}

	/**
	 * The element names that may be inserted under this object; with now, the kinds of which it
	 * holds one already are left out.
	 */
	public ArrayList<String> getPossibleChildren(boolean now) {
		ArrayList<String> list = new ArrayList<>();
		for (String kind : getChildKinds()) {
			if (!now || !getSingleKinds().contains(kind) || childList(kind).isEmpty()) {
				list.add(kind);
			}
		}
		return list;
	}

	/**
	 * Called before a new object is attached; the base adds nothing.
	 */
	public void addKinds() {
	}

	public boolean canBeMoved(DataModelObject child, boolean up) {
		List<DataModelObject> same = childList(child.getElementName());
		int index = same.indexOf(child);
		return index >= 0 && (up ? index > 0 : index < same.size() - 1);
	}

	/**
	 * Moves the child one place among its siblings of the same element; the DOM follows.
	 */
	public void moveChild(DataModelObject child, boolean up) {
		if (canBeMoved(child, up)) {
			List<DataModelObject> same = childList(child.getElementName());
			int index = same.indexOf(child);
			DataModelObject other = same.get(up ? index - 1 : index + 1);
			Collections.swap(same, index, same.indexOf(other));
			if (child.element != null && other.element != null && element != null) {
				if (up) {
					element.insertBefore(child.element, other.element);
				} else {
					element.insertBefore(other.element, child.element);
				}
			}
		}
	}

	/**
	 * Creates the children that the type definition gives and that are not there yet; the base
	 * has none.
	 */
	public void defineAllChildren() {
	}

	/**
	 * Loads the form and returns it with its controller; null when the FXML cannot be loaded.
	 */
	protected FXMLLoader loadForm(String fxml) {
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/main/resources/fxml/" + fxml));
		try {
			loader.load();
		} catch (IOException e) {
			System.out.println(e);
			return null;
		}
		return loader;
	}

	protected static Node formOf(FXMLLoader loader) {
		return loader == null ? null : (Node) loader.getRoot();
	}

	public Node generateOptions() {
		return null;
	}

	public void updateForm() {
	}

	public void updateObject() {
	}

	public DataModelObject getDttObject() {
		return dttObject;
	}

	/**
	 * Resolves the type definition again; objects without one keep none.
	 */
	public void setDttObject() {
	}

	public String getTextValue() {
		return textValue;
	}

	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}

	public DataModelObject getParent() {
		return parent;
	}

	public void setParent(DataModelObject parent) {
		this.parent = parent;
	}

	public Element getElement() {
		return element;
	}

	@Override
	public String toString() {
		return getTextValue();
	}
}
