/*
 * Runs the GOOSE subscription of one IED in two modal steps. First a subscription window, whose
 * controller is given the IED and its Private; then, when that controller hands back a
 * SubscriptionModel, a preview window that receives the IED, the Private and that model.
 */
package main.java.subscription;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import main.java.dataModel.IED;
import main.java.dataModel.Private;

public class Subscription {

	/**
	 * Opens the subscription window for the IED, then, when its model was accepted, the preview,
	 * which writes the subscriptions into the DOM. Returns whether they were written.
	 */
	public static boolean openWindow(IED ied, Private priv) {
		try {
			FXMLLoader loader = new FXMLLoader(Subscription.class.getResource("/main/resources/fxml/Subscription.fxml"));
			Parent root = loader.load();
			SubscriptionController controller = loader.getController();
			controller.init(ied, priv);
			showAndWait(root, "GOOSE subscription of " + ied.getName());
			SubscriptionModel model = controller.getContent();
			// With no model from the first window, the preview never opens and false is returned.
			if (model == null) {
				return false;
			}
			FXMLLoader previewLoader = new FXMLLoader(Subscription.class.getResource("/main/resources/fxml/Preview.fxml"));
			Parent previewRoot = previewLoader.load();
			PreviewController previewController = previewLoader.getController();
			previewController.init(ied, priv, model);
			showAndWait(previewRoot, "Preview of the changes");
			// True once the preview has closed, whatever was done in it. A failure to load either
			// FXML prints the error and gives false.
			return true;
		} catch (IOException e) {
			System.err.println(e.toString());
			return false;
		}
	}

	private static void showAndWait(Parent root, String title) {
		Stage stage = new Stage();
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setTitle(title);
		stage.setScene(new Scene(root));
		stage.showAndWait();
	}
}
