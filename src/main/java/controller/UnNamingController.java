package main.java.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

import main.java.dataModel.UnNaming;

/**
 * Form part for the desc of an object, included in the DAI and SDI forms.
 */
public class UnNamingController implements Initializable {

	@FXML
	private TextField descTextField;

	@Override
	public void initialize(URL location, ResourceBundle resources) {

	}

	public void updateObject(UnNaming object) {
		object.setDesc(descTextField.getText());
	}

	public void updateForm(UnNaming object) {
		descTextField.setText(object.getDesc());
	}
}
