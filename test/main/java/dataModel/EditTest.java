/*
 * Exercises the model's editing operations the way the main window's handlers drive them: forms
 * for DAI, Val and TrgOps, what a parent may hold and where a new child is written, moving,
 * copying and removing, expanding tree branches, creating a type's members and adding objects to a
 * data set. Each test opens the sample afresh through Fx.open and checks the model and the text
 * that generateFile and xmlToString produce. Form code runs on the JavaFX thread through Fx, and
 * dialogs raised by an update are answered in advance.
 */
package main.java.dataModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;

import main.java.Fx;
import main.java.application.MainWindowController;
import main.java.application.SCLObject;
import main.java.application.SCLParser;
import main.java.dataModel.controlBlocks.TrgOps;

import org.junit.jupiter.api.Test;

/**
 * The tree's editing jobs on the model, as the main window's handlers call them.
 */
class EditTest {

	/**
	 * Set by each test from Fx.open so text can regenerate the file from the current model.
	 */
	private SCLParser parser;

	/**
	 * Each label is searched among all the descendants of the previous match, so a path may skip
	 * levels; the first match wins and a missing label throws NoSuchElementException.
	 */
	private DataModelObject find(String... path) {
		DataModelObject object = SCLObject.getInstance().getRoot();
		for (String label : path) {
			object = object.getChildrenDeeper().stream().filter(o -> o.getTextValue().equals(label)).findFirst().get();
		}
		return object;
	}

	/**
	 * The text reflects the model only once generateFile has written it into the document, so this
	 * is called after every edit.
	 */
	private String text() {
		parser.generateFile();
		return parser.xmlToString();
	}

	@Test
	void daiFormOffersTheTypesNamesAndSavesTheEdit() throws Exception {
		parser = Fx.open();
		DAI dai = (DAI) find("DOI Mod", "DAI stVal");
		// The form is built, filled from the object, edited, then written back, in that order on
		// the JavaFX thread.
		Node form = Fx.call(() -> {
			Node node = dai.generateOptions();
			dai.updateForm();
			((TextField) node.lookup("#sAddrTextField")).setText("7");
			((TextField) node.lookup("#descTextField")).setText("mode");
			dai.updateObject();
			return node;
		});
		@SuppressWarnings("unchecked")
		ComboBox<String> names = (ComboBox<String>) form.lookup("#nameComboBox");
		// The names offered are the attributes of the DOI's type, not only the DAIs already
		// present.
		assertEquals(List.of("stVal", "q", "t", "ctlModel"), names.getItems());
		assertTrue(text().contains("<DAI desc=\"mode\" name=\"stVal\" sAddr=\"7\">"));

		// a rename of a DAI with a Val asks, and Yes drops the Val
		var question = Fx.answer(ButtonData.YES);
		Fx.run(() -> {
			names.getSelectionModel().select("q");
			dai.updateObject();
			return null;
		});
		// The question quotes the old and new names; after Yes the Val is gone and the DAI is
		// written as an empty element.
		assertTrue(question.get(10, TimeUnit.SECONDS).contains("\"stVal\" to \"q\""));
		assertTrue(dai.getChildren().isEmpty());
		assertTrue(text().contains("<DAI desc=\"mode\" name=\"q\" sAddr=\"7\"/>"));
	}

	@Test
	void renameDiscardKeepsTheOldName() throws Exception {
		parser = Fx.open();
		DAI dai = (DAI) find("DOI Mod", "DAI stVal");
		var question = Fx.answer(ButtonData.CANCEL_CLOSE);
		Fx.run(() -> {
			Node node = dai.generateOptions();
			dai.updateForm();
			((ComboBox<?>) node.lookup("#nameComboBox")).getSelectionModel().select(1);
			dai.updateObject();
			return null;
		});
		question.get(10, TimeUnit.SECONDS);
		// Cancel discards the rename: the name stays stVal and the Val is kept.
		assertEquals("stVal", dai.getName());
		assertEquals(1, dai.getChildren().size());
	}

	@Test
	void valOffersTheEnumLiteralsOfItsDAI() throws Exception {
		parser = Fx.open();
		Val enumVal = (Val) find("DOI Mod", "DAI stVal", "Val on");
		DAI boolDai = (DAI) find("LN GGIO1", "DAI stVal");
		// GGIO1's stVal has no Val in the sample, so one is added and the DAI's type set before
		// its form is built.
		Val boolVal = new Val();
		boolDai.addChild(boolVal);
		boolDai.setDttObject();
		Fx.run(() -> {
			Node enumForm = enumVal.generateOptions();
			assertTrue(enumForm.lookup("#valueComboBox").isVisible());
			// An enum-typed DAI gets a combo box of its literals, while the boolean one gets a
			// text field.
			assertEquals(List.of("on", "blocked", "test", "test/blocked", "off"), ((ComboBox<?>) enumForm.lookup("#valueComboBox")).getItems());
			Node boolForm = boolVal.generateOptions();
			assertTrue(boolForm.lookup("#valueTextField").isVisible());
			((TextField) boolForm.lookup("#valueTextField")).setText("true");
			boolVal.updateObject();
			return null;
		});
		assertTrue(text().contains("<DAI name=\"stVal\" sAddr=\"10\">\n                <Val>true</Val>"), text());
	}

	@Test
	void trgOpsFormWritesItsFlags() throws Exception {
		parser = Fx.open();
		TrgOps trgOps = (TrgOps) find("ReportControl rcb01", "TrgOps");
		Fx.run(() -> {
			Node form = trgOps.generateOptions();
			trgOps.updateForm();
			// The sample sets dchg; gi is cleared and dupd set, and qchg, left alone, is still
			// written as true.
			assertTrue(((CheckBox) form.lookup("#dchgCheckBox")).isSelected());
			((CheckBox) form.lookup("#giCheckBox")).setSelected(false);
			((CheckBox) form.lookup("#dupdCheckBox")).setSelected(true);
			trgOps.updateObject();
			return null;
		});
		assertTrue(text().contains("<TrgOps dchg=\"true\" dupd=\"true\" gi=\"false\" qchg=\"true\"/>"));
	}

	@Test
	void insertOffersWhatTheParentMayHoldAndWritesItInPlace() throws Exception {
		parser = Fx.open();
		// With true, the LDevice, which already holds its LN0, is offered only LN, and a DAI that
		// already has a Val is offered nothing.
		assertEquals(List.of("LN"), find("LDevice LD0").getPossibleChildren(true));
		assertEquals(List.of("LN0", "LN"), find("LDevice LD0").getPossibleChildren(false));
		assertEquals(List.of(), find("DOI Mod", "DAI stVal").getPossibleChildren(true));
		assertEquals(List.of("Val"), find("LN GGIO1", "DAI stVal").getPossibleChildren(true));

		DataModelObject ln0 = find("LN0 LLN0");
		DataModelObject dataSet = SCLParser.createDataModelObject("DataSet");
		((DataSet) dataSet).setName("Second");
		// The new DataSet lands after the existing one and before the ReportControl, and the DOI
		// becomes XCBR1's first child element.
		ln0.addChild(dataSet);
		DOI doi = (DOI) SCLParser.createDataModelObject("DOI");
		doi.setName("Pos");
		find("LN XCBR1").addChild(doi);
		String text = text();
		assertTrue(text.indexOf("<DataSet name=\"Second\"/>") > text.indexOf("<DataSet name=\"Events\">"));
		assertTrue(text.indexOf("<DataSet name=\"Second\"/>") < text.indexOf("<ReportControl"));
		assertTrue(text.contains("lnType=\"XCBR_Type\">\n            <DOI name=\"Pos\"/>"), text);
	}

	@Test
	void removeMoveAndCopyChangeModelAndText() throws Exception {
		parser = Fx.open();
		LDevice lDevice = (LDevice) find("LDevice LD0");
		LN ggio = (LN) find("LN GGIO1");
		LN xcbr = (LN) find("LN XCBR1");
		// GGIO1 comes first, so it cannot move up but can move down; moving XCBR1 up swaps the two
		// in both the model and the text.
		assertFalse(lDevice.canBeMoved(ggio, true));
		assertTrue(lDevice.canBeMoved(ggio, false));
		lDevice.moveChild(xcbr, true);
		assertEquals(List.of(xcbr, ggio), lDevice.getChildrenLN());
		assertTrue(text().indexOf("lnType=\"XCBR_Type\"") < text().indexOf("lnType=\"GGIO_Type\""));

		// Copy, as its menu item does: the copy with copies of its children, beside the original
		LN copy = ggio.copy();
		for (DataModelObject doi : ggio.getChildren()) {
			DataModelObject doiCopy = doi.copy();
			copy.addChild(doiCopy);
			for (DataModelObject dai : doi.getChildren()) {
				doiCopy.addChild(dai.copy());
			}
		}
		lDevice.addChild(copy);
		// The copy gets a resolved type once it is added to the LDevice.
		assertNotNull(copy.getDttObject());
		// Splitting gives one more piece than there are matches, so two means the original and the
		// copy are both written.
		assertEquals(2, text().split("<DOI name=\"Ind1\">").length - 1);

		// Remove, as its menu item does: the element out of the parent's element, then the model
		lDevice.getElement().removeChild(xcbr.getElement());
		lDevice.removeChild(xcbr);
		assertFalse(text().contains("lnType=\"XCBR_Type\""));
		assertEquals(List.of(ggio, copy), lDevice.getChildrenLN());
	}

	@Test
	void expandAndCollapseReachTheWholeBranch() throws Exception {
		Fx.open();
		TreeItem<DataModelObject> root = new TreeItem<>(SCLObject.getInstance().getRoot());
		MainWindowController.addDataModelChild(SCLObject.getInstance().getRoot(), root);
		Method expand = MainWindowController.class.getDeclaredMethod("expandCollapseDataModelChild", TreeItem.class, boolean.class);
		expand.setAccessible(true);
		MainWindowController controller = new MainWindowController();
		// A controller built without FXML serves, since the method is given the tree item to work
		// on.
		expand.invoke(controller, root, true);
		TreeItem<DataModelObject> deep = root.getChildren().get(0).getChildren().get(0).getChildren().get(0);
		assertTrue(deep.isExpanded() && deep.getChildren().get(0).isExpanded());
		// Collapsing from the root's first child closes its whole branch but leaves the root above
		// it expanded.
		expand.invoke(controller, root.getChildren().get(0), false);
		assertTrue(root.isExpanded());
		assertFalse(deep.isExpanded());
	}

	@Test
	void defineChildrenCreatesTheTypesMembers() throws Exception {
		parser = Fx.open();
		LN ggio = (LN) find("LN GGIO1");
		// Existing Ind1 stays first and the type's missing DOs are appended; a second call adds
		// nothing, so three children remain.
		ggio.defineAllChildren();
		assertEquals(List.of("DOI Ind1", "DOI Beh", "DOI SPCSO1"), ggio.getChildren().stream().map(DataModelObject::getTextValue).toList());
		DOI control = (DOI) find("LN GGIO1", "DOI SPCSO1");
		assertNotNull(control.getDttObject());
		control.defineAllChildren();
		// The struct member Oper becomes an SDI and the plain attributes DAIs, each with a
		// resolved type.
		assertEquals(List.of("SDI Oper", "DAI stVal", "DAI q", "DAI ctlModel"), control.getChildren().stream().map(DataModelObject::getTextValue).toList());
		assertTrue(control.getChildrenDeeper().stream().allMatch(o -> o.getDttObject() != null));
		SDI oper = (SDI) find("DOI SPCSO1", "SDI Oper");
		assertEquals(List.of("Oper"), Fx.call(() -> ((ComboBox<?>) oper.generateOptions().lookup("#nameComboBox")).getItems()));
		ggio.defineAllChildren();
		assertEquals(3, ggio.getChildren().size());
	}

	@Test
	void addToDataSetTakesTheReferenceOfTheObject() throws Exception {
		parser = Fx.open();
		LN ggio = (LN) find("LN GGIO1");
		ggio.defineAllChildren();
		DOI control = (DOI) find("LN GGIO1", "DOI SPCSO1");
		control.defineAllChildren();
		SDI oper = (SDI) find("DOI SPCSO1", "SDI Oper");
		// ctlVal is not in the sample, so it is built under Oper and typed before it is
		// referenced.
		DAI ctlVal = new DAI();
		ctlVal.setName("ctlVal");
		oper.addChild(ctlVal);
		ctlVal.setDttObject();
		assertTrue(SCLParser.isElementToDS(ctlVal));
		assertFalse(SCLParser.isElementToDS(ggio));

		List<DataSet> dataSets = SCLParser.getDefinedDataSets(ctlVal);
		// The only data set offered is the sample's Events in LLN0 of LD0, named by its path.
		assertEquals(List.of("LD0/LLN0.Events"), dataSets.stream().map(DataSet::getPath).toList());
		FCDA fcda = new FCDA();
		fcda.initializeAttributesByObject(ctlVal);
		dataSets.get(0).addChild(fcda);
		// The FCDA takes the LDevice, LN class and instance, DO name, dotted path below the DO and
		// functional constraint from the object.
		assertTrue(text().contains("<FCDA daName=\"Oper.ctlVal\" doName=\"SPCSO1\" fc=\"CO\" ldInst=\"LD0\" lnClass=\"GGIO\" lnInst=\"1\"/>"), text());
		FCDA ofDoi = new FCDA();
		ofDoi.initializeAttributesByObject(find("LN GGIO1", "DOI Beh"));
		// For a DOI the label shows the LDevice, LN and DO with the constraint in brackets.
		assertEquals("FCDA LD0/GGIO1.Beh [ST]", ofDoi.getTextValue());
	}
}
