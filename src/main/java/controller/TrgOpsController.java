/*
 * Mirrors the five trigger option flags of a TrgOps between its check boxes and the object:
 * updateForm sets the boxes from the object's flags, and updateObject writes the boxes back, so
 * edits reach the object only when updateObject runs.
 */
package main.java.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;

import main.java.dataModel.controlBlocks.TrgOps;

public class TrgOpsController implements Initializable {

	/**
	 * The FXML loader fills these fields by fx:id, so both update methods need a loaded form.
	 */
	@FXML
	private CheckBox dchgCheckBox;
	@FXML
	private CheckBox qchgCheckBox;
	@FXML
	private CheckBox dupdCheckBox;
	@FXML
	private CheckBox periodCheckBox;
	@FXML
	private CheckBox giCheckBox;

	@Override
	public void initialize(URL location, ResourceBundle resources) {

	}

	public void updateObject(TrgOps trgOps) {
		trgOps.setDchg(dchgCheckBox.isSelected());
		trgOps.setQchg(qchgCheckBox.isSelected());
		trgOps.setDupd(dupdCheckBox.isSelected());
		trgOps.setPeriod(periodCheckBox.isSelected());
		trgOps.setGi(giCheckBox.isSelected());
	}

	public void updateForm(TrgOps trgOps) {
		dchgCheckBox.setSelected(trgOps.isDchg());
		qchgCheckBox.setSelected(trgOps.isQchg());
		dupdCheckBox.setSelected(trgOps.isDupd());
		periodCheckBox.setSelected(trgOps.isPeriod());
		giCheckBox.setSelected(trgOps.isGi());
	}
}
