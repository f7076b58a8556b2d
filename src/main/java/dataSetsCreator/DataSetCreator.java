package main.java.dataSetsCreator;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import main.java.dataModel.DataModelObject;
import main.java.dataModel.DataSet;

public class DataSetCreator {

	/**
	 * Opens the data set editor for the data set and waits until it closes; OK writes the changes
	 * into the model, Cancel drops them.
	 */
	public static void openWindow(DataModelObject dataSet) {
		Stage stage = new Stage(StageStyle.UTILITY);
		stage.initModality(Modality.APPLICATION_MODAL);
		try {
			FXMLLoader loader = new FXMLLoader(DataSetCreator.class.getResource("/main/resources/fxml/DataSetCreator.fxml"));
			Parent root = loader.load();
			stage.setTitle("Data Set");
			DataSetCreatorController controller = loader.getController();
			controller.init((DataSet) dataSet);
			stage.setScene(new Scene(root));
			stage.sizeToScene();
			stage.centerOnScreen();
			stage.showAndWait();
		} catch (IOException e) {
			System.err.println(e.toString());
		}
	}
}
