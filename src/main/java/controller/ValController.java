/*
 * JavaFX controller for a Val form that edits sGroup and a value. Exactly one of two value
 * controls is visible: a free-text field, or a combo box of enum choices. initValues chooses the
 * control from the owning object's template, and updateObject reads the value from whichever
 * control is visible.
 */
package main.java.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import main.java.application.SCLParser;
import main.java.dataModel.DAI;
import main.java.dataModel.DataModelObject;
import main.java.dataModel.Val;
import main.java.dataModel.dataTypeTemplates.AbstractDataAttribute;
import main.java.dataModel.dataTypeTemplates.EnumType;
import main.java.dataModel.dataTypeTemplates.EnumVal;

public class ValController implements Initializable {
	
	@FXML
	private TextField sGroupTextField;
	@FXML
	private TextField valueTextField;
	@FXML
	private ComboBox<String> valueComboBox;

	/**
	 * The form starts in free-text mode.
	 */
	public void initialize(URL location, ResourceBundle resources) {		
		valueComboBox.setVisible(false);
		valueTextField.setVisible(true);
	}
	
	public void updateObject(Val val) {
		val.setsGroup(sGroupTextField.getText());
		// The visible control is the source of the value.
		if (valueTextField.isVisible()) {
			val.setValue(valueTextField.getText());
		} else {
			val.setValue(valueComboBox.getValue());
		}
	}
	/**
	 * Both controls are set, so the value shows in either mode.
	 */
	public void updateForm(Val val) {
		sGroupTextField.setText(val.getsGroup());
		valueTextField.setText(val.getValue());
		valueComboBox.setValue(val.getValue());
	}
		
	/**
	 * Only a DAI whose template attribute is enum-typed gets the combo box, filled with the
	 * descriptions of that enum's values; any other object, or null, falls back to the text field.
	 */
	public void initValues(DataModelObject object) {
		
		ArrayList<String> list = new ArrayList<String>();
		
		if (object != null) {
			if (object.getClass().equals(DAI.class)) {
				if (object.getDttObject() != null) {
					if (((AbstractDataAttribute)object.getDttObject()).isEnumType()) {
						EnumType enumType = SCLParser.getEnumTypeObj(((AbstractDataAttribute)object.getDttObject()).getType());
						for (EnumVal et : enumType.getChildrenEnumVal()) {
							list.add(et.getDescription());
						}
					}
				}
			}
		}
		// The combo box is refilled only when there are choices; otherwise its old items stay but
		// are hidden.
		if (!list.isEmpty()) {
			valueComboBox.getItems().clear();
			valueComboBox.getItems().addAll(list);
			valueComboBox.setVisible(true);
			valueTextField.setVisible(false);
		} else {
			valueComboBox.setVisible(false);
			valueTextField.setVisible(true);
		}
	}
	
}
