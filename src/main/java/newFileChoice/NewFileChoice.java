/*
 * Asks the user to pick a template for a new file and returns that choice, or an empty string when
 * none is made. The controller first counts the available files. With none, an error alert is
 * shown; with one, that file is returned without opening the window; with more, a modal dialog is
 * shown and the choice is read after it closes.
 */
package main.java.newFileChoice;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import main.java.utils.ErrorAlert;
import main.java.utils.ErrorMessages;

public class NewFileChoice {

	public static String openWindow() {
		
		Stage choiceStage = new Stage(StageStyle.UTILITY);
		// Application modality together with showAndWait blocks input to the other windows and
		// holds this method until the dialog closes.
		choiceStage.initModality(Modality.APPLICATION_MODAL);

		Parent root = null;
		String choice = "";

		try {
			FXMLLoader loader = new FXMLLoader(NewFileChoice.class.getResource("/main/resources/fxml/NewFileChoice.fxml"));
			root = loader.load();
			choiceStage.setTitle("New file");

			NewFileChoiceController controller = loader.getController();
			int filesFound = controller.checkAvailableFiles();
			
			if(filesFound == 0) {
				ErrorAlert alert = new ErrorAlert(ErrorMessages.EMPTY_TEMPLATES_FOLDER);
				alert.showAndWait();							
			}
			else if (filesFound == 1)
				choice = controller.getChoice();
			else {
				choiceStage.setScene(new Scene(root));
				choiceStage.sizeToScene();
				choiceStage.centerOnScreen();
				choiceStage.setResizable(false);
				choiceStage.showAndWait();
				choice = controller.getChoice();
			}

			
		} catch (IOException e) {
			// If loading fails, choice is still the empty string and that is what gets returned.
			System.err.println(e.toString());
		}
		return choice;
	}
}
