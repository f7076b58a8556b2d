/*
 * Drives the data set editor window through its buttons and checks what it leaves in the loaded
 * model and in the generated XML. Each test loads the model with Fx.open and fetches the Events
 * data set. It then registers a handler for the "Data Set" stage before DataSetCreator.openWindow
 * runs, and the checks after Fx.run rely on that handler having already pressed OK or Cancel. One
 * test edits the name and members and checks the written file; the other checks that Cancel
 * discards its edits.
 */
package main.java.dataSetsCreator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import main.java.Fx;
import main.java.application.SCLObject;
import main.java.application.SCLParser;
import main.java.dataModel.DataModelObject;
import main.java.dataModel.DataSet;
import main.java.dataModel.FCDA;

import org.junit.jupiter.api.Test;

class DataSetCreatorTest {

	/**
	 * Fires every button under the window's root whose text matches exactly; each node with the
	 * button style class is cast to Button, and no match fires nothing.
	 */
	private static void press(Window window, String text) {
		for (Node node : window.getScene().getRoot().lookupAll(".button")) {
			if (text.equals(((Button) node).getText())) {
				((Button) node).fire();
			}
		}
	}

	/**
	 * Takes the first object anywhere below the model root whose text is "DataSet Events"; get()
	 * throws if the loaded file has none.
	 */
	private static DataSet events() {
		return (DataSet) SCLObject.getInstance().getRoot().getChildrenDeeper().stream()
				.filter(o -> o.getTextValue().equals("DataSet Events")).findFirst().get();
	}

	@Test
	void okWritesTheNameAndMembers() throws Exception {
		SCLParser parser = Fx.open();
		DataSet dataSet = events();
		// Kept so the final checks can show that the member removed in the window is gone from the
		// data set.
		FCDA old = dataSet.getChildrenFCDA().get(0);
		Fx.onWindow(window -> Fx.isStage(window, "Data Set"), window -> {
			@SuppressWarnings("unchecked")
			ListView<FCDA> candidates = (ListView<FCDA>) window.getScene().lookup("#candidatesListView");
			@SuppressWarnings("unchecked")
			ListView<FCDA> members = (ListView<FCDA>) window.getScene().lookup("#membersListView");
			((TextField) window.getScene().lookup("#nameTextField")).setText("Status");
			// Adding candidates 1 and 2 and then removing member 0, the original Ind1 entry,
			// leaves two members: the Mod stVal and ctlModel entries checked below.
			candidates.getSelectionModel().select(1);
			press(window, "Add >");
			candidates.getSelectionModel().select(2);
			press(window, "Add >");
			members.getSelectionModel().select(0);
			press(window, "< Remove");
			press(window, "OK");
		});
		Fx.run(() -> {
			DataSetCreator.openWindow(dataSet);
			return null;
		});
		assertEquals("Status", dataSet.getName());
		assertEquals(2, dataSet.getChildrenFCDA().size());
		assertFalse(dataSet.getChildren().contains(old));
		parser.generateFile();
		String text = parser.xmlToString();
		assertTrue(text.contains("<DataSet name=\"Status\">"));
		assertTrue(text.contains("<FCDA daName=\"stVal\" doName=\"Mod\" fc=\"ST\" ldInst=\"LD0\" lnClass=\"LLN0\"/>"), text);
		assertTrue(text.contains("<FCDA daName=\"ctlModel\" doName=\"Mod\" fc=\"CF\" ldInst=\"LD0\" lnClass=\"LLN0\"/>"), text);
		assertFalse(text.contains("doName=\"Ind1\""));
	}

	@Test
	void cancelLeavesTheDataSet() throws Exception {
		Fx.open();
		DataSet dataSet = events();
		Fx.onWindow(window -> Fx.isStage(window, "Data Set"), window -> {
			((TextField) window.getScene().lookup("#nameTextField")).setText("Other");
			((ListView<?>) window.getScene().lookup("#candidatesListView")).getSelectionModel().select(0);
			press(window, "Add >");
			press(window, "Cancel");
		});
		Fx.run(() -> {
			DataSetCreator.openWindow(dataSet);
			return null;
		});
		assertEquals("Events", dataSet.getName());
		assertEquals(1, dataSet.getChildren().size());
		DataModelObject member = dataSet.getChildren().get(0);
		assertEquals("FCDA LD0/GGIO1.Ind1.stVal [ST]", member.getTextValue());
	}
}
