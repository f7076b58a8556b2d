/*
 * Drives the main window the way the application does: either the whole program started through
 * Main, or the FXML loaded directly with its controller kept for reflective calls to private
 * handlers and fields. A parsed sample is handed over by setting the parser field and building the
 * tree as the open handler would. Dialogs raised by a handler are answered in advance through
 * Fx.answer, whose future gives the dialog text to assert on. The SCLObject singleton is shared by
 * all tests, so a flag a test sets is reset before it ends.
 */
package main.java.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import main.java.Fx;
import main.java.dataModel.DataModelObject;
import main.java.dataModel.LDevice;
import main.java.dataModel.SCL;
import main.java.utils.Constants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The main window as Main starts it; its handlers are called as its buttons call them.
 */
class MainWindowTest {

	/**
	 * Set by start or window and hidden after each test; it stays null in a test that opens no
	 * window.
	 */
	private Stage stage;
	private MainWindowController controller;

	/**
	 * Starts the program's window as Main does.
	 */
	private void start() throws Exception {
		Fx.run(() -> {
			stage = new Stage();
			new Main().start(stage);
			return null;
		});
	}

	/**
	 * The main window with its controller, loaded as Main loads it.
	 */
	private void window() throws Exception {
		controller = Fx.call(() -> {
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/main/resources/fxml/MainWindow.fxml"));
			Parent root = loader.load();
			stage = new Stage();
			stage.setScene(new Scene(root));
			stage.show();
			return loader.getController();
		});
		// An empty action queued behind the show lets work that showing scheduled on the JavaFX
		// thread finish before the test goes on.
		Fx.run(() -> null);
	}

	@AfterEach
	void close() throws Exception {
		Fx.run(() -> {
			if (stage != null) {
				stage.hide();
			}
			return null;
		});
	}

	/**
	 * Takes the first declared method with that name and argument count, whatever its parameter
	 * types, and runs it on the JavaFX thread; an exception from the handler arrives as an
	 * InvocationTargetException.
	 */
	private Object invoke(String name, Object... args) throws Exception {
		for (Method method : MainWindowController.class.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return Fx.call(() -> method.invoke(controller, args));
			}
		}
		throw new NoSuchMethodException(name);
	}

	private void set(String name, Object value) throws Exception {
		Field field = MainWindowController.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(controller, value);
	}

	/**
	 * Opens a file as HandleOpenButton does after its file chooser.
	 */
	private void open(SCLParser parser) throws Exception {
		set("parser", parser);
		Fx.run(() -> {
			TreeItem<DataModelObject> treeRoot = new TreeItem<>(SCLObject.getInstance().getRoot());
			SCLObject.getInstance().setTreeRoot(treeRoot);
			MainWindowController.addDataModelChild(SCLObject.getInstance().getRoot(), treeRoot);
			return null;
		});
	}

	@Test
	void startShowsTheTitleIconAndTheDemoLicence() throws Exception {
		start();
		assertEquals(Constants.getTitle(), stage.getTitle());
		assertEquals(1, stage.getIcons().size());
		assertTrue(stage.isShowing());
		TextArea info = (TextArea) stage.getScene().lookup("#licenseInfoTextArea");
		assertTrue(info.getText().startsWith("Demo version"), info.getText());
	}

	@Test
	void demoOpenKeepsFourLNsPerLDevice() throws Exception {
		window();
		StringBuilder lns = new StringBuilder();
		// GGIO instances 2 to 6 are inserted before XCBR, so the LDevice holds seven LNs: GGIO1 to
		// GGIO6 and XCBR1.
		for (int i = 2; i <= 6; i++) {
			lns.append("<LN lnClass=\"GGIO\" inst=\"" + i + "\" lnType=\"GGIO_Type\"/>");
		}
		open(Fx.open("<LN lnClass=\"XCBR\"", lns + "<LN lnClass=\"XCBR\""));
		// Registered before the handler is invoked, since invoke blocks until the handler returns.
		var alert = Fx.answer(ButtonData.OK_DONE);
		invoke("removeLNAboveTheLimit");
		assertEquals("The number of logical nodes instances is limited in demo version.", alert.get(10, TimeUnit.SECONDS));
		LDevice lDevice = (LDevice) ((SCL) SCLObject.getInstance().getRoot()).getChildrenIed().get(0).getChildrenDeeper().stream()
				.filter(o -> o instanceof LDevice).findFirst().get();
		// Only the first four LNs, GGIO1 to GGIO4, remain, and the same four are left as LN
		// elements in the document.
		assertEquals(4, lDevice.getChildrenLN().size());
		assertEquals("LN GGIO4", lDevice.getChildrenLN().get(3).getTextValue());
		assertEquals(4, lDevice.getElement().getElementsByTagNameNS("*", "LN").getLength());
	}

	@Test
	void saveWritesTheOpenedFileAndOffersToDropUnusedTypes() throws Exception {
		window();
		File file = File.createTempFile("saved", ".cid");
		open(Fx.open());
		set("openedFile", file);
		var clean = Fx.answer(ButtonData.YES);
		// Yes accepts dropping the types nothing uses, so UNUSED_DO is gone from the written file
		// while the used DPC_Pos stays.
		assertEquals(true, invoke("HandleSaveButton", (ActionEvent) null));
		assertTrue(clean.get(10, TimeUnit.SECONDS).contains("not used"));
		String saved = Files.readString(file.toPath());
		assertFalse(saved.contains("UNUSED_DO"));
		assertTrue(saved.contains("DPC_Pos"));
		assertEquals(Constants.getTitle() + " (" + file.getName() + ")", stage.getTitle());
		assertFalse(SCLObject.getInstance().isModified());
	}

	@Test
	void sendIsRefusedInTheDemoState() throws Exception {
		window();
		open(Fx.open());
		var alert = Fx.answer(ButtonData.OK_DONE);
		invoke("HandleSendButton", (ActionEvent) null);
		assertEquals("This function is not available in demo version.", alert.get(10, TimeUnit.SECONDS));
	}

	@Test
	void helpOpensTheBundledManualWhenNoneIsBeside() throws Exception {
		// Checks what the help fallback relies on instead of calling the handler: no manual file
		// beside the program, and a bundled file that starts with the PDF header.
		assertFalse(new File(Constants.MANUAL_EXTRSC_FILE).exists());
		File manual = new File(getClass().getResource("/resources/other/FNX61850_Manual.pdf").toURI());
		assertTrue(Files.readString(manual.toPath()).startsWith("%PDF"));
	}

	@Test
	void closingWithUnsavedChangesAsksAndCancelKeepsTheWindow() throws Exception {
		window();
		open(Fx.open());
		SCLObject.getInstance().setModified(true);
		var question = Fx.answer(ButtonData.CANCEL_CLOSE);
		WindowEvent event = Fx.call(() -> {
			WindowEvent request = new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST);
			// The close handler is called directly with a fresh request so the test can see
			// whether it consumed it; consuming it is what keeps the window open.
			stage.getOnCloseRequest().handle(request);
			return request;
		});
		assertEquals("File has been changed, do you want to save?", question.get(10, TimeUnit.SECONDS));
		assertTrue(event.isConsumed());
		// Reset so the shared singleton does not carry unsaved changes into later tests.
		SCLObject.getInstance().setModified(false);
	}
}
