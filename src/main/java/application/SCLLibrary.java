/*
 * Loads one model-library SCL document, either from a file under the library path or, when that
 * file is absent, from a bundled resource, and answers template lookups against it. Every lookup
 * goes through getElement, which scans all elements with a tag name for the first one whose
 * attribute matches. The typed getters read the found element into a new template object against
 * an empty DataTypeTemplates, and return that object empty when nothing matched. The parsed
 * document sits in a static field that all instances share, and getInstance lazily creates one
 * shared instance.
 */
package main.java.application;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import main.java.dataModel.dataTypeTemplates.DAType;
import main.java.dataModel.dataTypeTemplates.DOType;
import main.java.dataModel.dataTypeTemplates.DataTypeTemplates;
import main.java.dataModel.dataTypeTemplates.EnumType;
import main.java.dataModel.dataTypeTemplates.EnumVal;
import main.java.dataModel.dataTypeTemplates.LNodeType;
import main.java.utils.Constants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SCLLibrary {
		
	/**
	 * Static and replaced by every constructor call; it stays null if no parse has succeeded.
	 */
	private static Document libraryDocument;

	private static SCLLibrary instance = null;

	/**
	 * The first call creates the instance, which parses the library; later calls reuse it without
	 * parsing again.
	 */
	public static SCLLibrary getInstance() {
		if (instance == null) {
			instance = new SCLLibrary();
		}
		return instance;
	}
	
	/**
	 * The constructor is public, so each new SCLLibrary parses the library again and replaces the
	 * shared document.
	 */
	public SCLLibrary() {
		parseTemplate();
	}
		
	
	private void parseTemplate() {
		
		// A file under the library path takes precedence over the bundled resource.
		File inputFile = new File(Constants.OBJLIB_PATH + "ModelLibrary.cid");
		String inputUri = inputFile.toURI().toASCIIString();
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();		
		if (!inputFile.exists()) {
			try {
				String resourceFile = Constants.OBJLIB_RSC_FILE;
				// The resource is read through its URI, so it is found in a class folder and in
				// a jar alike.
				inputUri = this.getClass().getResource(resourceFile).toURI().toASCIIString();
			} catch (URISyntaxException e) {
				// On failure inputUri keeps the URI of the missing file, so the parse below fails
				// with an IOException, which is printed as well.
				System.out.println(e.toString());
			}
		}
		try {
			// do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			libraryDocument = db.parse(inputUri);
			// Merges adjacent text nodes so that later reads see one text node per element.
			libraryDocument.getDocumentElement().normalize();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the lnClass of every LNodeType below the root in document order, keeping duplicates;
	 * an element without the attribute adds an empty string.
	 */
	public ArrayList<String> getAllPossibleLNClass() {
		ArrayList<String> lnClassList = new ArrayList<String>();
		Element element = libraryDocument.getDocumentElement();
		for (int i = 0; i < element.getElementsByTagName("LNodeType").getLength(); i++) {
			lnClassList.add(((Element)element.getElementsByTagName("LNodeType").item(i)).getAttribute("lnClass"));
		}
		return lnClassList;
	}

	
	/**
	 * Returns the first match in document order, or null. An absent attribute reads as an empty
	 * string, so an attributeValue of "" also matches elements that lack the attribute.
	 */
	public Element getElement(String templateName, String attributeName, String attributeValue) {
		Element element = libraryDocument.getDocumentElement();
		NodeList nodes = element.getElementsByTagName(templateName);
		Element resultElement = null;
		
		for (int i = 0; i < nodes.getLength(); i++) {
			if (((Element)nodes.item(i)).getAttribute(attributeName).equals(attributeValue)) {
				resultElement = (Element) nodes.item(i);
				break;
			}
		}
		return resultElement;
	}
	
	/**
	 * Never returns null: an unknown lnClass gives a new, unread LNodeType.
	 */
	public LNodeType getLNTypeObjDefinition(String lnClass) {
		
		LNodeType lnType = new LNodeType();
		Element lnTypeElement = getElement("LNodeType", "lnClass", lnClass);
		if (lnTypeElement != null) {
			lnType.read(lnTypeElement, new DataTypeTemplates());
		}
		return lnType;
	
	}
	
	public DOType getDoType(String id) { 
		DOType doType = new DOType();
		Element doTypeElement = getElement("DOType", "id", id);
		if (doTypeElement != null) {
			doType.read(doTypeElement, new DataTypeTemplates());
		}
		return doType;
	}
	
	public DAType getDaType(String id) {
		DAType daType = new DAType();
		Element daTypeElement = getElement("DAType", "id", id);
		if (daTypeElement != null) {
			daType.read(daTypeElement, new DataTypeTemplates());
		}
		return daType;
	}
	
	/**
	 * Reads the matching EnumType, passes it to the EnumType copy constructor, and then adds a new
	 * EnumVal built from each child in order; every child is cast to EnumVal.
	 */
	public EnumType getEnumTypeWithValuesFromLibrary(String id) {
		EnumType enumType = new EnumType();
		Element enumTypeElement = getElement("EnumType", "id", id);
		if (enumTypeElement != null) {
			enumType.read(enumTypeElement, new DataTypeTemplates());
		}
		EnumType et = new EnumType(enumType);
		for (int i = 0; i < enumType.getChildren().size(); i ++) {
			et.addChild(new EnumVal((EnumVal)enumType.getChildren().get(i)));
		}
		return et;
	}

	/**
	 * Returns the text values in their order; an unknown id gives an empty list, because the
	 * lookup then returns an EnumType with no children.
	 */
	public ArrayList<String> getEnumValues(String id) {
		ArrayList<String> list = new ArrayList<String>();
		EnumType et = getEnumTypeWithValuesFromLibrary(id);
		if (et != null) {
			for (EnumVal val : et.getChildrenEnumVal()) {
				list.add(val.getTextValue());
			}
		}
		return list;
	}
}
