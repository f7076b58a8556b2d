package main.java.utils;

import java.util.List;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;

/**
 * A confirmation alert. Its plain form answers OK_DONE or CANCEL_CLOSE; the initialize methods
 * replace the buttons.
 */
public class ConfirmationDialog extends Alert {

	public ConfirmationDialog(String title, String text) {
		super(AlertType.CONFIRMATION);
		setTitle(title);
		setHeaderText(null);
		setContentText(text);
	}

	public void initializeYesNoDialog() {
		getButtonTypes().setAll(new ButtonType("Yes", ButtonData.YES), new ButtonType("No", ButtonData.NO));
	}

	public void initializeYesNoCancelDialog() {
		initializeYesNoCancelDialog("Yes", "No", "Cancel");
	}

	public void initializeYesNoCancelDialog(String yes, String no, String cancel) {
		getButtonTypes().setAll(new ButtonType(yes, ButtonData.YES), new ButtonType(no, ButtonData.NO),
				new ButtonType(cancel, ButtonData.CANCEL_CLOSE));
	}

	/**
	 * One OK button, disabled while the work it waits for is running.
	 */
	public void initializeOKDialog(boolean disabled) {
		if (!getButtonTypes().equals(List.of(ButtonType.OK))) {
			getButtonTypes().setAll(ButtonType.OK);
		}
		getDialogPane().lookupButton(ButtonType.OK).setDisable(disabled);
	}
}
