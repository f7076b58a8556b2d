/*
 * Exercises GOOSE subscription for the model's first IED against publishers.scd, both through the
 * window and directly through SubscriptionInput and SubscriptionModel. open() loads the model and
 * stores that IED in a field that ggio() and the tests then read, so it must run first. The window
 * tests find controls by id, set mappings on the model objects the window shows instead of
 * dragging, and reach private members by reflection. The model tests trace a mapping from a
 * publication data field to a target DA through subscribing, unsubscribing, applying to the IED
 * and reading the stored Private back.
 */
package main.java.subscription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Window;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import main.java.Fx;
import main.java.application.SCLObject;
import main.java.application.SCLParser;
import main.java.dataModel.AnyLN;
import main.java.dataModel.IED;
import main.java.dataModel.LDevice;
import main.java.dataModel.Private;
import main.java.dataModel.SCL;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class SubscriptionTest {

	private IED ied;

	private IED open() throws Exception {
		Fx.open();
		ied = ((SCL) SCLObject.getInstance().getRoot()).getChildrenIed().get(0);
		return ied;
	}

	/**
	 * Builds a new LNodeChoice for GGIO1 in the IED's first logical device on every call, so two
	 * calls give distinct objects for the same node.
	 */
	private LNodeChoice ggio() {
		LDevice lDevice = (LDevice) ied.getChildrenDeeper().stream().filter(o -> o instanceof LDevice).findFirst().get();
		AnyLN ln = lDevice.getChildrenAnyLN().stream().filter(o -> o.getLnName().equals("GGIO1")).findFirst().get();
		return new LNodeChoice(lDevice, ln);
	}

	/** The target DA of the input of that DO and DA name. */
	private static TargetDA target(List<ExtRefInput> inputs, String doName, String daName) {
		// The DO name check sits in the loop condition, so inputs with another DO are passed over
		// without looking at their DAs; no match throws an AssertionError naming doName.daName.
		for (ExtRefInput input : inputs) {
			for (int i = 0; input.getDoName().equals(doName) && i < input.getDaCount(); i++) {
				if (input.getDa(i).getName().getValue().equals(daName)) {
					return input.getDa(i);
				}
			}
		}
		throw new AssertionError(doName + "." + daName);
	}

	private static void press(Window window, String text) {
		for (Node node : window.getScene().getRoot().lookupAll(".button")) {
			if (text.equals(((Button) node).getText())) {
				((Button) node).fire();
			}
		}
	}

	/**
	 * Invokes a no-argument method declared on the object's own class, private ones included;
	 * getDeclaredMethod does not see inherited methods, and any reflection failure becomes a test
	 * failure.
	 */
	private static Object call(Object object, String method) {
		try {
			var m = object.getClass().getDeclaredMethod(method);
			m.setAccessible(true);
			return m.invoke(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	void subscribeInTheWindowAndWriteTheChangeAfterThePreview() throws Exception {
		open();
		// A one-element array, so the preview handler's lambda can hand the diff text back to the
		// test.
		String[] preview = new String[1];
		Fx.onWindow(window -> Fx.isStage(window, "GOOSE subscription of IED1"), window -> {
			((TextField) window.getScene().lookup("#filePathTextField")).setText(Fx.data("publishers.scd").getPath());
			press(window, "Load");
			@SuppressWarnings("unchecked")
			ChoiceBox<LNodeChoice> choice = (ChoiceBox<LNodeChoice>) window.getScene().lookup("#logicalNodeChoiceBox");
			choice.getSelectionModel().select(choice.getItems().stream().filter(c -> c.toString().equals("LD0/GGIO1")).findFirst().get());
			// what a drop of PUB2's first element on Ind1.stVal does
			TreeTableView<?> publications = (TreeTableView<?>) window.getScene().lookup("#gooseTableTree");
			// The root's second child, then the first child at each of three further levels.
			TreeItem<?> pub2Element = publications.getRoot().getChildren().get(1).getChildren().get(0).getChildren().get(0).getChildren().get(0);
			GoosePublication pub2 = (GoosePublication) call(pub2Element.getValue(), "getPublication");
			TreeTableView<?> inputs = (TreeTableView<?>) window.getScene().lookup("#inputTableTree");
			ExtRefInput ind1 = (ExtRefInput) call(inputs.getRoot().getChildren().get(1).getValue(), "getData");
			// Sets the mapping and the subscription on the model objects, as a drop would, so that
			// OK has a change to preview.
			ind1.getDa(0).setMapping(pub2.getDataField(0));
			pub2.setSubscribed(true);
			press(window, "OK");
			// Registered inside the first handler, so it waits for the preview stage that OK
			// opens.
			Fx.onWindow(w -> Fx.isStage(w, "Preview of the changes"), previewWindow -> {
				// Keeps only the added and removed lines of the diff and joins them with no
				// separator; the expected text below shows that each line keeps its own newline.
				preview[0] = ((TextFlow) previewWindow.getScene().lookup("#diffTextFlow")).getChildren().stream()
						.map(text -> ((Text) text).getText()).filter(line -> line.startsWith("+") || line.startsWith("-")).collect(Collectors.joining());
				press(previewWindow, "OK");
			});
		});
		// Fx.call returns after the subscription window closes, so preview[0] is already filled
		// when it is read below.
		assertTrue(Fx.call(() -> Subscription.openWindow(ied, null)));
		assertTrue(preview[0].startsWith("--- old.xml\n+++ new.xml\n+    <Private type=\"JPESubscriptions\">\n"), preview[0]);
		// Skips the two 12-character header lines, "--- old.xml\n" and "+++ new.xml\n", so this
		// checks that the change only adds lines.
		assertFalse(preview[0].substring(24).contains("\n-"), preview[0]);
		// The new Private element is the IED element's first child, with the PUB2 subscription as
		// its first child and the Ind1.stVal target two levels below that.
		Element priv = (Element) ied.getElement().getFirstChild();
		Element subscription = (Element) priv.getFirstChild();
		assertEquals("PUB2", subscription.getAttribute("iedName"));
		assertEquals("01-0C-CD-01-00-02", subscription.getAttribute("MAC-Address"));
		Element target = (Element) subscription.getFirstChild().getFirstChild();
		assertEquals("Ind1", target.getAttribute("doName"));
		assertEquals("stVal", target.getAttribute("daName"));
	}

	/** A row as the input table makes them; it holds no item, as the rows below the last entry. */
	private static <T> TreeTableRow<T> emptyRow(TreeTableView<T> table) {
		return table.getRowFactory().call(table);
	}

	@Test
	void dragsWithoutASelectionOrOverAnEmptyRowAreIgnored() throws Exception {
		open();
		// Runs on the FX thread and builds the window from its FXML without showing it, so events
		// can be fired at its controls directly; init and HandleLoad do the work of opening the
		// window and pressing Load.
		Fx.run(() -> {
			FXMLLoader loader = new FXMLLoader(Subscription.class.getResource("/main/resources/fxml/Subscription.fxml"));
			Parent root = loader.load();
			((SubscriptionController) loader.getController()).init(ied, null);
			((TextField) root.lookup("#filePathTextField")).setText(Fx.data("publishers.scd").getPath());
			((SubscriptionController) loader.getController()).HandleLoad();
			// The DRAG_DETECTED fired below, while no row is selected, passes as long as it raises
			// nothing.
			TreeTableView<?> publications = (TreeTableView<?>) root.lookup("#gooseTableTree");
			// a drag started in the publication table while no row is selected
			publications.fireEvent(new MouseEvent(MouseEvent.DRAG_DETECTED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
					false, false, false, false, true, false, false, false, false, false, null));

			// a drag from the publication table over an empty row of the input table
			((ChoiceBox<?>) root.lookup("#logicalNodeChoiceBox")).getSelectionModel().select(1);
			TreeTableRow<?> row = emptyRow((TreeTableView<?>) root.lookup("#inputTableTree"));
			// A local clipboard wrapped as a dragboard carries plain text so the DRAG_OVER has
			// content; the publication table is its gesture source and the empty row its target.
			Dragboard dragboard = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
			dragboard.setContent(Map.of(DataFormat.PLAIN_TEXT, "x"));
			DragEvent over = new DragEvent(DragEvent.DRAG_OVER, dragboard, 0, 0, 0, 0, TransferMode.MOVE, publications, row, null);
			row.fireEvent(over);
			// No accepted transfer mode means the empty row refused the drop.
			assertNull(over.getAcceptedTransferMode());
			return null;
		});
	}

	@Test
	void inputReadsPublicationsWithTheirTypes() throws Exception {
		SubscriptionInput input = new SubscriptionInput(Fx.data("publishers.scd"));
		List<GoosePublication> publications = input.getPublications();
		assertEquals(List.of("PUB1_GO", "PUB2_GO"), publications.stream().map(GoosePublication::getMsgId).toList());
		GoosePublication pub1 = publications.get(0);
		assertEquals("gcb01", pub1.getGseCommunication().getCbName());
		assertEquals("0001", pub1.getGseCommunication().getAddressValues().get("APPID"));
		assertEquals("BOOLEAN", pub1.getDataField(0).getType());
		assertEquals("Quality", pub1.getDataField(1).getType());
		assertNull(pub1.getDataField(2).getType());
		// stringify joins the LD instance and LN, the FC, the DO and the DA with $, as in
		// LD0/GGIO1, ST, Ind1 and q here.
		assertEquals("LD0/GGIO1$ST$Ind1$q", DataSetElem.stringify(pub1.getDataField(1)));
	}

	@Test
	void mappingsFollowTheirTargetAndTheSubscription() throws Exception {
		open();
		SubscriptionModel model = new SubscriptionModel();
		model.loadPublications(new SubscriptionInput(Fx.data("publishers.scd")), null);
		List<ExtRefInput> inputs = model.getInputsFor(ggio());
		// Two separate LNodeChoice objects for GGIO1 return the very same list, so the inputs are
		// kept for the node and not rebuilt on each call.
		assertSame(inputs, model.getInputsFor(ggio()));
		TargetDA stVal = target(inputs, "Ind1", "stVal");
		assertEquals("BOOLEAN", stVal.getType().getValue());
		assertEquals("Quality", target(inputs, "Ind1", "q").getType().getValue());

		GoosePublication pub1 = model.getPublications().get(0);
		DataSetElem first = pub1.getDataField(0);
		DataSetElem second = pub1.getDataField(1);
		// stVal moves from the first field to the second while SPCSO1.stVal keeps the first, so
		// the first field ends with one mapping: remapping a target drops it from its old field's
		// list.
		stVal.setMapping(first);
		target(inputs, "SPCSO1", "stVal").setMapping(first);
		stVal.setMapping(second);
		assertEquals(DataSetElem.stringify(second), stVal.getMapping().getValue());
		assertEquals(1, first.getMapping().size());
		pub1.setSubscribed(true);
		assertTrue(model.hasSubscriptionsToChange());

		// Unsubscribing clears the mappings of both fields, SPCSO1's included, empties the
		// target's mapping text and leaves nothing to change.
		pub1.setSubscribed(false);
		assertFalse(first.isMapped() || second.isMapped());
		assertEquals("", stVal.getMapping().getValue());
		assertFalse(model.hasSubscriptionsToChange());
	}

	@Test
	void appliedSubscriptionsComeBackWhenEditedAgain() throws Exception {
		open();
		SubscriptionModel model = new SubscriptionModel();
		model.loadPublications(new SubscriptionInput(Fx.data("publishers.scd")), null);
		GoosePublication pub1 = model.getPublications().get(0);
		target(model.getInputsFor(ggio()), "Ind1", "q").setMapping(pub1.getDataField(1));
		pub1.setSubscribed(true);
		// Writes the subscription under the IED, passing null for the Private because none was
		// read before this edit.
		model.apply(ied, null);

		// the file as the main window reloads it after the preview
		SCLParser parser = new SCLParser(null);
		String text = parser.xmlToString();
		assertTrue(text.contains("<DataSetElem daName=\"q\" doName=\"Ind1\" fc=\"ST\" ldInst=\"LD0\" lnClass=\"GGIO\" lnInst=\"1\" prefix=\"\">"), text);
		assertTrue(text.contains("<Target daName=\"q\" doName=\"Ind1\" ldInst=\"LD0\" lnClass=\"GGIO\" lnInst=\"1\" prefix=\"\"/>"), text);
		// Reads back the Private that apply left as the IED element's first child, to seed the
		// second model.
		Private priv = new Private();
		priv.read((Element) ied.getElement().getFirstChild(), ied);

		SubscriptionModel again = new SubscriptionModel();
		// Loading with that Private restores PUB1 as subscribed along with its Ind1.q mapping,
		// while PUB2 stays unsubscribed.
		again.loadPublications(new SubscriptionInput(Fx.data("publishers.scd")), priv);
		GoosePublication restored = again.getPublications().get(0);
		assertTrue(restored.isSubscribed().getValue());
		assertFalse(again.getPublications().get(1).isSubscribed().getValue());
		assertEquals(DataSetElem.stringify(restored.getDataField(1)), target(again.getInputsFor(ggio()), "Ind1", "q").getMapping().getValue());

		// Unsubscribing the restored publication counts as a change against the stored Private,
		// and applying it leaves that Private element with no children.
		restored.setSubscribed(false);
		assertTrue(again.hasSubscriptionsToChange());
		again.apply(ied, priv);
		assertFalse(priv.getElement().hasChildNodes());
	}
}
