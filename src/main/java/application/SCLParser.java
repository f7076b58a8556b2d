package main.java.application;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.scene.control.TreeItem;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import main.java.dataModel.AccessPoint;
import main.java.dataModel.AnyLN;
import main.java.dataModel.DAI;
import main.java.dataModel.DOI;
import main.java.dataModel.DataInstance;
import main.java.dataModel.DataModelObject;
import main.java.dataModel.DataSet;
import main.java.dataModel.FCDA;
import main.java.dataModel.IED;
import main.java.dataModel.LDevice;
import main.java.dataModel.LN;
import main.java.dataModel.LN0;
import main.java.dataModel.NamedObject;
import main.java.dataModel.Private;
import main.java.dataModel.SCL;
import main.java.dataModel.SDI;
import main.java.dataModel.Server;
import main.java.dataModel.Val;
import main.java.dataModel.controlBlocks.ReportControl;
import main.java.dataModel.controlBlocks.TrgOps;
import main.java.dataModel.dataTypeTemplates.AbstractDataAttribute;
import main.java.dataModel.dataTypeTemplates.BDA;
import main.java.dataModel.dataTypeTemplates.DA;
import main.java.dataModel.dataTypeTemplates.DAType;
import main.java.dataModel.dataTypeTemplates.DO;
import main.java.dataModel.dataTypeTemplates.DOType;
import main.java.dataModel.dataTypeTemplates.DataTypeTemplates;
import main.java.dataModel.dataTypeTemplates.EnumType;
import main.java.dataModel.dataTypeTemplates.EnumVal;
import main.java.dataModel.dataTypeTemplates.LNodeType;
import main.java.dataModel.dataTypeTemplates.SDO;
import main.java.dataModel.dataTypeTemplates.TemplateType;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads an SCL file into the model of SCLObject, validates its text against the SCL schema and
 * writes the model back into the DOM and the text.
 */
public class SCLParser {

	private static final String SCHEMA_RESOURCE = "/main/resources/schema/SCL.xsd";

	/** The DOM of the open file. */
	private static Document document;
	private static Schema schema;

	private final File file;

	public SCLParser(File file) {
		this.file = file;
	}

	/**
	 * Parses the file, builds the model into SCLObject and sets the file text from the DOM.
	 */
	public void parse() throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setNamespaceAware(true);
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder db = dbFactory.newDocumentBuilder();
		document = db.parse(file);
		removeWhitespace(document.getDocumentElement());
		document.setXmlStandalone(true);
		SCL scl = new SCL();
		scl.read(document.getDocumentElement(), null);
		SCLObject.getInstance().setRoot(scl);
		SCLObject.getInstance().setFileContent(xmlToString());
	}

	/**
	 * Drops the text nodes that only indent, so the serializer indents the file anew and saving
	 * twice gives the same text.
	 */
	private static void removeWhitespace(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().trim().isEmpty()
					&& (child.getTextContent().contains("\n") || child.getPreviousSibling() != null || next != null)) {
				node.removeChild(child);
			} else {
				removeWhitespace(child);
			}
			child = next;
		}
	}

	/**
	 * Validates the current file text against the SCL schema. Returns "" when it passes, else one
	 * line per message.
	 */
	public String validate() {
		List<String> messages = new ArrayList<>();
		try {
			if (schema == null) {
				schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
						.newSchema(SCLParser.class.getResource(SCHEMA_RESOURCE));
			}
			Validator validator = schema.newValidator();
			validator.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
					add(e);
				}

				public void error(SAXParseException e) {
					add(e);
				}

				public void fatalError(SAXParseException e) {
					add(e);
				}

				private void add(SAXParseException e) {
					messages.add("Line " + e.getLineNumber() + ": " + e.getMessage());
				}
			});
			validator.validate(new StreamSource(new StringReader(SCLObject.getInstance().getFileContent())));
		} catch (SAXException | IOException e) {
			if (messages.isEmpty()) {
				messages.add(e.getMessage());
			}
		}
		return String.join("\n", messages);
	}

	/**
	 * Writes the model into the DOM.
	 */
	public void generateFile() {
		if (SCLObject.getInstance().getRoot() != null) {
			SCLObject.getInstance().getRoot().generateElement();
		}
	}

	/**
	 * The DOM as indented text; null when it cannot be serialized.
	 */
	public String xmlToString() {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			System.out.println(e);
			return null;
		}
	}

	/**
	 * Resolves the types of every LN and LN0 of the file and of their children.
	 */
	public void setIEDElementsTypes() {
		for (IED ied : ((SCL) SCLObject.getInstance().getRoot()).getChildrenIed()) {
			for (DataModelObject child : ied.getChildrenDeeper()) {
				if (child instanceof AnyLN) {
					((AnyLN) child).setChildrenTypes();
				}
			}
		}
	}

	public static Document getDocument() {
		return document;
	}

	/**
	 * The element name of a node, without a namespace prefix when the parser knew the namespace.
	 */
	public static String getName(Node node) {
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	/**
	 * The name of a named object, such as a DO, DA or DAI; "" for other objects.
	 */
	public static String getName(DataModelObject object) {
		return object instanceof NamedObject ? ((NamedObject) object).getName() : "";
	}

	/**
	 * A new object for the element name, or null when the model has no class for it.
	 */
	public static DataModelObject createDataModelObject(String elementName) {
		switch (elementName) {
			case "SCL": return new SCL();
			case "IED": return new IED();
			case "Private": return new Private();
			case "AccessPoint": return new AccessPoint();
			case "Server": return new Server();
			case "LDevice": return new LDevice();
			case "LN0": return new LN0();
			case "LN": return new LN();
			case "DOI": return new DOI();
			case "SDI": return new SDI();
			case "DAI": return new DAI();
			case "Val": return new Val();
			case "DataSet": return new DataSet();
			case "FCDA": return new FCDA();
			case "ReportControl": return new ReportControl();
			case "TrgOps": return new TrgOps();
			case "DataTypeTemplates": return new DataTypeTemplates();
			case "LNodeType": return new LNodeType();
			case "DO": return new DO();
			case "DOType": return new DOType();
			case "SDO": return new SDO();
			case "DA": return new DA();
			case "DAType": return new DAType();
			case "BDA": return new BDA();
			case "EnumType": return new EnumType();
			case "EnumVal": return new EnumVal();
			default: return null;
		}
	}

	/**
	 * The type of the open file's templates with this element name and id, or null.
	 */
	public static DataModelObject findTemplate(String kind, String id) {
		SCL scl = (SCL) SCLObject.getInstance().getRoot();
		if (scl != null && scl.getChildrenDataTypeTemplates() != null) {
			for (DataModelObject type : scl.getChildrenDataTypeTemplates().getChildren()) {
				if (type.getElementName().equals(kind) && ((TemplateType) type).getId().equals(id)) {
					return type;
				}
			}
		}
		return null;
	}

	/**
	 * The DOType of the open file with this id; an unknown id gives an empty DOType.
	 */
	public static DOType getDOTypeObj(String id) {
		DataModelObject type = findTemplate("DOType", id);
		return type != null ? (DOType) type : new DOType();
	}

	public static DAType getDATypeObj(String id) {
		DataModelObject type = findTemplate("DAType", id);
		return type != null ? (DAType) type : new DAType();
	}

	public static EnumType getEnumTypeObj(String id) {
		DataModelObject type = findTemplate("EnumType", id);
		return type != null ? (EnumType) type : new EnumType();
	}

	/**
	 * The definitions one level below a definition: the DOs of an LNodeType, the SDOs and DAs of a
	 * DO's type, the BDAs of a DA's type; empty for anything else.
	 */
	public static List<DataModelObject> getTypeChildren(DataModelObject definition) {
		if (definition instanceof LNodeType) {
			return definition.getChildren();
		} else if (definition instanceof DO) {
			return getDOTypeObj(((DO) definition).getType()).getChildren();
		} else if (definition instanceof AbstractDataAttribute) {
			return getDATypeObj(((AbstractDataAttribute) definition).getType()).getChildren();
		}
		return Collections.emptyList();
	}

	/**
	 * The definition of that name below the parent's definition, or null.
	 */
	public static DataModelObject findDefinition(DataModelObject parentDefinition, String name) {
		for (DataModelObject definition : getTypeChildren(parentDefinition)) {
			if (getName(definition).equals(name)) {
				return definition;
			}
		}
		return null;
	}

	/**
	 * Rebuilds the tree items under the object's item.
	 */
	public static void refreshTreeView(DataModelObject object) {
		TreeItem<DataModelObject> item = findTreeItem(SCLObject.getInstance().getTreeRoot(), object);
		if (item != null) {
			item.getChildren().clear();
			MainWindowController.addDataModelChild(object, item);
		}
	}

	private static TreeItem<DataModelObject> findTreeItem(TreeItem<DataModelObject> item, DataModelObject object) {
		if (item == null || item.getValue() == object) {
			return item;
		}
		for (TreeItem<DataModelObject> child : item.getChildren()) {
			TreeItem<DataModelObject> found = findTreeItem(child, object);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Adds root and each of its descendants whose class is the example's.
	 */
	public static void findAllElementsWithGivenType(DataModelObject root, DataModelObject example, List<DataModelObject> list) {
		if (root.getClass().equals(example.getClass())) {
			list.add(root);
		}
		for (DataModelObject child : root.getChildren()) {
			findAllElementsWithGivenType(child, example, list);
		}
	}

	/**
	 * The types of the templates that no LN of the file uses, directly or through another type.
	 */
	public static ArrayList<DataModelObject> getUnusedDataTypeTemplatesElements() {
		ArrayList<DataModelObject> unused = new ArrayList<>();
		SCL scl = (SCL) SCLObject.getInstance().getRoot();
		if (scl == null || scl.getChildrenDataTypeTemplates() == null) {
			return unused;
		}
		Set<DataModelObject> used = new HashSet<>();
		Deque<DataModelObject> toVisit = new ArrayDeque<>();
		for (IED ied : scl.getChildrenIed()) {
			for (DataModelObject child : ied.getChildrenDeeper()) {
				if (child instanceof AnyLN) {
					addIfFound(toVisit, findTemplate("LNodeType", ((AnyLN) child).getLnType()));
				}
			}
		}
		while (!toVisit.isEmpty()) {
			DataModelObject type = toVisit.pop();
			if (used.add(type)) {
				for (DataModelObject child : type.getChildren()) {
					if (child instanceof DO) {
						addIfFound(toVisit, findTemplate("DOType", ((DO) child).getType()));
					} else if (child instanceof AbstractDataAttribute) {
						addIfFound(toVisit, findTemplate("DAType", ((AbstractDataAttribute) child).getType()));
						addIfFound(toVisit, findTemplate("EnumType", ((AbstractDataAttribute) child).getType()));
					}
				}
			}
		}
		for (DataModelObject type : scl.getChildrenDataTypeTemplates().getChildren()) {
			if (!used.contains(type)) {
				unused.add(type);
			}
		}
		return unused;
	}

	private static void addIfFound(Deque<DataModelObject> toVisit, DataModelObject type) {
		if (type != null) {
			toVisit.push(type);
		}
	}

	/**
	 * A DOI, SDI or DAI whose definition resolves may join a data set.
	 */
	public static boolean isElementToDS(DataModelObject object) {
		return object instanceof DataInstance && object.getDttObject() != null;
	}

	/**
	 * The data sets of the LDevice that holds the object; empty outside an LDevice.
	 */
	public static ArrayList<DataSet> getDefinedDataSets(DataModelObject object) {
		ArrayList<DataSet> dataSets = new ArrayList<>();
		while (object != null && !(object instanceof LDevice)) {
			object = object.getParent();
		}
		if (object != null) {
			for (AnyLN anyLN : ((LDevice) object).getChildrenAnyLN()) {
				dataSets.addAll(anyLN.getChildrenDataSet());
			}
		}
		return dataSets;
	}
}
