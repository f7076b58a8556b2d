package main.java.utils;

import javafx.scene.control.Alert;

/**
 * An error alert with the given text; its type can still be changed with setAlertType.
 */
public class ErrorAlert extends Alert {

	public ErrorAlert(String text) {
		super(AlertType.ERROR);
		setTitle("Error");
		setHeaderText(null);
		setContentText(text);
	}
}
