/*
 * Checks the new-file chooser against a templates folder that each test empties and fills itself.
 * Only the template files are offered, and the chosen name is returned; an empty folder gives an
 * error alert and an empty result.
 */
package main.java.newFileChoice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ListView;

import main.java.Fx;
import main.java.utils.Constants;
import main.java.utils.ErrorMessages;

import org.junit.jupiter.api.Test;

class NewFileChoiceTest {

	private final File templates = new File(Constants.TEMPLATES_PATH);

	/**
	 * Creates the folder when it is absent, so listFiles finds a directory, then deletes its files
	 * so each test sees only what it creates.
	 */
	private void clearTemplates() {
		templates.mkdirs();
		for (File file : templates.listFiles()) {
			file.delete();
		}
	}

	@Test
	void theChosenTemplateIsReturned() throws Exception {
		clearTemplates();
		new File(templates, "a.icd").createNewFile();
		new File(templates, "b.cid").createNewFile();
		new File(templates, "notes.txt").createNewFile();
		Fx.onWindow(window -> Fx.isStage(window, "New file"), window -> {
			ListView<?> files = (ListView<?>) window.getScene().lookup("#filesListView");
			// Of the three files, only the .icd and .cid ones are listed, and index 1 is b.cid.
			assertEquals(2, files.getItems().size());
			files.getSelectionModel().select(1);
			window.getScene().getRoot().lookupAll(".button").stream()
					.filter(b -> "OK".equals(((Button) b).getText())).forEach(b -> ((Button) b).fire());
		});
		assertEquals("b.cid", Fx.call(NewFileChoice::openWindow));
	}

	@Test
	void anEmptyTemplatesFolderIsReported() throws Exception {
		clearTemplates();
		// Registers an OK answer to the expected alert before the window opens; the future yields
		// the alert's message and is waited on for up to ten seconds below.
		var alert = Fx.answer(ButtonData.OK_DONE);
		assertEquals("", Fx.call(NewFileChoice::openWindow));
		assertEquals(ErrorMessages.EMPTY_TEMPLATES_FOLDER, alert.get(10, TimeUnit.SECONDS));
	}
}
