package main.java;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import main.java.application.SCLObject;
import main.java.application.SCLParser;

/**
 * Test helper: runs code on the JavaFX thread, answers the dialogs and windows that the code opens
 * and reads the test files.
 */
public final class Fx {

	private static boolean started = false;

	private static synchronized void start() throws InterruptedException {
		if (!started) {
			CountDownLatch latch = new CountDownLatch(1);
			Platform.startup(latch::countDown);
			Platform.setImplicitExit(false);
			latch.await();
			started = true;
		}
	}

	public interface Action<T> {
		T run() throws Exception;
	}

	/**
	 * Runs the action on the JavaFX thread and returns its result; its exception is thrown here.
	 */
	public static <T> T call(Action<T> action) throws Exception {
		start();
		FutureTask<T> task = new FutureTask<>(action::run);
		Platform.runLater(task);
		try {
			return task.get(60, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	public static void run(Action<Object> action) throws Exception {
		call(action);
	}

	/**
	 * Waits for the next dialog, presses its button with that data and gives the dialog's text.
	 */
	public static CompletableFuture<String> answer(ButtonData data) {
		CompletableFuture<String> text = new CompletableFuture<>();
		onWindow(window -> window.getScene().getRoot() instanceof DialogPane, window -> {
			DialogPane pane = (DialogPane) window.getScene().getRoot();
			for (ButtonType type : pane.getButtonTypes()) {
				if (type.getButtonData() == data) {
					text.complete(pane.getContentText());
					((Button) pane.lookupButton(type)).fire();
					return;
				}
			}
			text.complete("no button " + data + " in: " + pane.getContentText());
		});
		return text;
	}

	/**
	 * Waits on another thread for a showing window that matches, then works on it on the JavaFX
	 * thread.
	 */
	public static void onWindow(java.util.function.Predicate<Window> match, Consumer<Window> work) {
		Thread thread = new Thread(() -> {
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end) {
				CompletableFuture<Boolean> done = new CompletableFuture<>();
				Platform.runLater(() -> {
					for (Window window : Window.getWindows()) {
						if (window.isShowing() && window.getScene() != null && match.test(window)) {
							work.accept(window);
							done.complete(true);
							return;
						}
					}
					done.complete(false);
				});
				try {
					if (done.get(10, TimeUnit.SECONDS)) {
						return;
					}
					Thread.sleep(100);
				} catch (Exception e) {
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public static boolean isStage(Window window, String title) {
		return window instanceof Stage && title.equals(((Stage) window).getTitle());
	}

	public static File data(String name) {
		return new File(System.getProperty("testData", "test/data"), name);
	}

	/**
	 * Opens the sample file as the Open button does, with the text changed by the replacements
	 * (pairs of old and new text); returns the parser.
	 */
	public static SCLParser open(String... replacements) throws Exception {
		String text = Files.readString(data("sample.cid").toPath());
		for (int i = 0; i < replacements.length; i += 2) {
			text = text.replace(replacements[i], replacements[i + 1]);
		}
		Path file = Files.createTempFile("sample", ".cid");
		Files.writeString(file, text);
		file.toFile().deleteOnExit();
		return call(() -> {
			SCLObject.getInstance().clear();
			SCLParser parser = new SCLParser(file.toFile());
			parser.parse();
			parser.setIEDElementsTypes();
			return parser;
		});
	}
}
