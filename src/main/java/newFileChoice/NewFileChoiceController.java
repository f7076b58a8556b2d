package main.java.newFileChoice;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import main.java.utils.Constants;

/**
 * Lists the SCL templates of the templates folder and keeps the one chosen.
 */
public class NewFileChoiceController implements Initializable {

	@FXML
	private ListView<String> filesListView;

	private String choice = "";

	@Override
	public void initialize(URL location, ResourceBundle resources) {

	}

	/**
	 * Lists the .icd, .cid and .scd files of the templates folder and returns how many there are;
	 * a single file is chosen at once.
	 */
	public int checkAvailableFiles() {
		String[] names = new File(Constants.TEMPLATES_PATH).list((dir, name) -> name.toLowerCase().matches(".*\\.(icd|cid|scd)"));
		filesListView.getItems().clear();
		if (names != null) {
			Arrays.sort(names);
			filesListView.getItems().addAll(names);
			filesListView.getSelectionModel().selectFirst();
		}
		choice = filesListView.getItems().size() == 1 ? filesListView.getItems().get(0) : "";
		return filesListView.getItems().size();
	}

	/**
	 * The chosen file's name; "" when none.
	 */
	public String getChoice() {
		return choice;
	}

	@FXML
	private void HandleOK() {
		String selected = filesListView.getSelectionModel().getSelectedItem();
		choice = selected == null ? "" : selected;
		((Stage) filesListView.getScene().getWindow()).close();
	}

	@FXML
	private void HandleCancel() {
		choice = "";
		((Stage) filesListView.getScene().getWindow()).close();
	}
}
