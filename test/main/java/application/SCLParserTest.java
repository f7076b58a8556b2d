/*
 * Tests SCLParser on the sample file through Fx.open, which clears the SCLObject singleton and
 * parses the text after optional replacements; the static lookups then read that shared state.
 * Cases cover building the display tree and resolving the types of DOIs and DAIs, the highlighting
 * spans, schema validation, writing the model back, finding unused type templates and lookups of
 * unknown names.
 */
package main.java.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.control.TreeItem;

import main.java.Fx;
import main.java.dataModel.DAI;
import main.java.dataModel.DOI;
import main.java.dataModel.DataModelObject;
import main.java.dataModel.IED;
import main.java.dataModel.LDevice;
import main.java.dataModel.SCL;

import org.fxmisc.richtext.model.StyleSpans;
import org.junit.jupiter.api.Test;
import org.xml.sax.SAXParseException;

class SCLParserTest {

	private static SCL root() {
		return (SCL) SCLObject.getInstance().getRoot();
	}

	/**
	 * Depth-first, each item before its children, collecting the label of every tree item.
	 */
	private static List<String> labels(TreeItem<DataModelObject> item, List<String> list) {
		list.add(item.getValue().getTextValue());
		for (TreeItem<DataModelObject> child : item.getChildren()) {
			labels(child, list);
		}
		return list;
	}

	@Test
	void openBuildsTheTreeAndResolvesTypes() throws Exception {
		// Renaming one DOI to a name its LN's type does not define leaves that DOI and the DAI
		// under it without a resolved type.
		Fx.open("<DOI name=\"Ind1\">", "<DOI name=\"Nope\">");
		TreeItem<DataModelObject> treeRoot = new TreeItem<>(root());
		MainWindowController.addDataModelChild(root(), treeRoot);
		List<String> labels = labels(treeRoot, new ArrayList<>());
		assertTrue(labels.containsAll(List.of("IED IED1", "LDevice LD0", "LN0 LLN0", "LN GGIO1", "LN XCBR1", "DOI Mod", "DAI stVal", "Val on")), labels.toString());
		assertTrue(SCLObject.getInstance().getFileContent().contains("lnClass=\"XCBR\""));

		List<String> resolved = new ArrayList<>();
		List<String> unresolved = new ArrayList<>();
		for (DataModelObject object : root().getChildrenIed().get(0).getChildrenDeeper()) {
			if (object instanceof DOI || object instanceof DAI) {
				(object.getDttObject() == null ? unresolved : resolved).add(object.getTextValue());
			}
		}
		// the DOI whose name its LN's type lacks, and its DAI below it
		assertEquals(List.of("DOI Nope", "DAI stVal"), unresolved);
		assertEquals(List.of("DOI Mod", "DAI stVal", "DAI ctlModel"), resolved);
	}

	@Test
	void syntaxViewStylesEveryCharacter() throws Exception {
		Fx.open();
		String text = SCLObject.getInstance().getFileContent();
		Method highlight = MainWindowController.class.getDeclaredMethod("computeHighlighting", String.class);
		highlight.setAccessible(true);
		@SuppressWarnings("unchecked")
		StyleSpans<Collection<String>> spans = (StyleSpans<Collection<String>>) highlight.invoke(null, text + "<!-- note -->");
		assertEquals(text.length() + 13, spans.length());
		List<String> styles = new ArrayList<>();
		spans.forEach(span -> styles.addAll(span.getStyle()));
		assertTrue(styles.containsAll(List.of("tagmark", "anytag", "attribute", "avalue", "comment")));
	}

	@Test
	void validateReportsSchemaErrorsOnly() throws Exception {
		assertEquals("", Fx.open().validate());
		// Dropping lnClass from an LN breaks the schema, and the message names the missing
		// attribute.
		String message = Fx.open("<LN lnClass=\"XCBR\" inst=\"1\"", "<LN inst=\"1\"").validate();
		assertTrue(message.contains("lnClass"), message);
		assertFalse(Fx.open("<SCL xmlns", "<NotSCL xmlns", "</SCL>", "</NotSCL>").validate().isEmpty());
		// A mismatched end tag is not a schema error: the parse itself throws, before any
		// validate, and reports a line.
		SAXParseException e = assertThrows(SAXParseException.class, () -> Fx.open("</LDevice>", "</LDevic>"));
		assertTrue(e.getLineNumber() > 0);
	}

	@Test
	void saveWritesTheModelAndSavingTwiceKeepsTheText() throws Exception {
		SCLParser parser = Fx.open();
		DAI dai = (DAI) root().getChildrenIed().get(0).getChildrenDeeper().stream()
				.filter(o -> o.getTextValue().equals("DAI stVal")).findFirst().get();
		dai.setsAddr("42");
		dai.setDesc("status");
		// Generating and serialising twice gives the same text, and reparsing that text reproduces
		// it exactly.
		parser.generateFile();
		String first = parser.xmlToString();
		assertTrue(first.contains("<DAI desc=\"status\" name=\"stVal\" sAddr=\"42\">"), first);
		parser.generateFile();
		assertEquals(first, parser.xmlToString());

		Path saved = Files.createTempFile("saved", ".cid");
		Files.writeString(saved, first);
		// Cleared first so the file content comes only from the saved copy.
		SCLObject.getInstance().clear();
		new SCLParser(saved.toFile()).parse();
		assertEquals(first, SCLObject.getInstance().getFileContent());
	}

	@Test
	void unusedTemplatesAreOnlyThoseNoLNReaches() throws Exception {
		Fx.open();
		List<String> unused = new ArrayList<>();
		for (DataModelObject type : SCLParser.getUnusedDataTypeTemplatesElements()) {
			unused.add(type.getTextValue());
		}
		assertEquals(List.of("DOType UNUSED_DO"), unused);
		// Pointing XCBR1 at GGIO_Type leaves XCBR_Type unreferenced, and with it DPC_Pos, which
		// only XCBR_Type used, so unused types are found by following references through the
		// templates.
		Fx.open("lnType=\"XCBR_Type\"", "lnType=\"GGIO_Type\"");
		unused.clear();
		for (DataModelObject type : SCLParser.getUnusedDataTypeTemplatesElements()) {
			unused.add(type.getTextValue());
		}
		// XCBR's type, and the DPC type that only it used
		assertEquals(List.of("LNodeType XCBR_Type", "DOType UNUSED_DO", "DOType DPC_Pos"), unused);
	}

	@Test
	void lookupsOfUnknownTypesGiveEmptyObjects() throws Exception {
		Fx.open();
		// DPC_Pos has four members in the sample; unknown names give empty objects, except
		// findTemplate, which gives null.
		assertEquals(4, SCLParser.getDOTypeObj("DPC_Pos").getChildren().size());
		assertTrue(SCLParser.getDOTypeObj("none").getChildren().isEmpty());
		assertEquals(5, SCLParser.getEnumTypeObj("Beh").getChildrenEnumVal().size());
		assertTrue(SCLParser.getDATypeObj("none").getChildren().isEmpty());
		List<DataModelObject> lDevices = new ArrayList<>();
		// A blank LDevice names the kind to collect; the sample holds one LDevice.
		SCLParser.findAllElementsWithGivenType(root(), new LDevice(), lDevices);
		assertEquals(1, lDevices.size());
		assertNull(SCLParser.findTemplate("LNodeType", "none"));
		assertNotNull(SCLParser.getDocument());
		IED ied = root().getChildrenIed().get(0);
		// The model's IED holds the same element as the parser's document.
		assertEquals(ied.getElement(), SCLParser.getDocument().getElementsByTagNameNS("*", "IED").item(0));
		assertTrue(new File(SCLParser.class.getResource("/main/resources/schema/SCL.xsd").toURI()).isFile());
	}
}
