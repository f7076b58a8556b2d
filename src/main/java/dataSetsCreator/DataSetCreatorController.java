package main.java.dataSetsCreator;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import main.java.application.SCLParser;
import main.java.dataModel.DataModelObject;
import main.java.dataModel.DataSet;
import main.java.dataModel.FCDA;

/**
 * The data set editor: the members its LDevice offers beside the data set's FCDAs. Nothing reaches
 * the model before OK.
 */
public class DataSetCreatorController implements Initializable {

	@FXML
	private TextField nameTextField;
	@FXML
	private ListView<FCDA> candidatesListView;
	@FXML
	private ListView<FCDA> membersListView;

	private DataSet dataSet;

	@Override
	public void initialize(URL location, ResourceBundle resources) {

	}

	/**
	 * Shows the data set's name and FCDAs, and one candidate for each DOI, SDI and DAI of its
	 * LDevice that may join a data set.
	 */
	public void init(DataSet dataSet) {
		this.dataSet = dataSet;
		nameTextField.setText(dataSet.getName());
		membersListView.getItems().setAll(dataSet.getChildrenFCDA());
		DataModelObject lDevice = dataSet;
		while (lDevice.getParent() != null && !lDevice.getElementName().equals("LDevice")) {
			lDevice = lDevice.getParent();
		}
		for (DataModelObject object : lDevice.getChildrenDeeper()) {
			if (SCLParser.isElementToDS(object)) {
				FCDA candidate = new FCDA();
				candidate.initializeAttributesByObject(object);
				candidatesListView.getItems().add(candidate);
			}
		}
	}

	@FXML
	private void HandleAdd() {
		FCDA candidate = candidatesListView.getSelectionModel().getSelectedItem();
		if (candidate != null) {
			membersListView.getItems().add(candidate.copy());
		}
	}

	@FXML
	private void HandleRemove() {
		FCDA member = membersListView.getSelectionModel().getSelectedItem();
		if (member != null) {
			membersListView.getItems().remove(member);
		}
	}

	/**
	 * Writes the name and the members into the model and rebuilds the data set's tree items.
	 */
	@FXML
	private void HandleOK() {
		dataSet.setName(nameTextField.getText());
		for (FCDA fcda : new ArrayList<>(dataSet.getChildrenFCDA())) {
			if (!membersListView.getItems().contains(fcda)) {
				dataSet.removeChild(fcda);
			}
		}
		for (FCDA fcda : membersListView.getItems()) {
			if (!dataSet.getChildrenFCDA().contains(fcda)) {
				dataSet.addChild(fcda);
			}
		}
		SCLParser.refreshTreeView(dataSet);
		close();
	}

	@FXML
	private void HandleCancel() {
		close();
	}

	private void close() {
		((Stage) nameTextField.getScene().getWindow()).close();
	}
}
