/*
 * JavaFX controller for the SDI edit form, which holds a name and an ix and reuses
 * UnNamingController for the common fields. initNames fills the name combo box with only the
 * structured entries at the SDI's place in the type templates: struct-typed DAs or BDAs, and SDOs.
 * updateObject writes the form back, and renaming an SDI that has children goes through the same
 * Yes/No/Discard dialog as the DAI form.
 */
package main.java.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import main.java.application.SCLParser;
import main.java.dataModel.DataModelObject;
import main.java.dataModel.SDI;
import main.java.dataModel.dataTypeTemplates.BDA;
import main.java.dataModel.dataTypeTemplates.DA;
import main.java.dataModel.dataTypeTemplates.DAType;
import main.java.dataModel.dataTypeTemplates.DO;
import main.java.dataModel.dataTypeTemplates.DOType;
import main.java.dataModel.dataTypeTemplates.SDO;
import main.java.utils.ConfirmationDialog;
import main.java.utils.ErrorMessages;

public class SDIController implements Initializable {

	@FXML
	private Parent UnNaming;
	@FXML
	private UnNamingController UnNamingController;
	@FXML
	private ComboBox<String> nameComboBox;
	
	@FXML
	private TextField ixTextField;

	public void initialize(URL location, ResourceBundle resources) {

	}
	
	
	/**
	 * The old name is captured first; the dialog opens only for an SDI with children, a non-empty
	 * old name and a changed name.
	 */
	public void updateObject(SDI sdi) {
		String oldName = sdi.getName();
		UnNamingController.updateObject(sdi);
		sdi.setName(nameComboBox.getSelectionModel().getSelectedItem());
		sdi.setIx(ixTextField.getText());
		String newName = sdi.getName();
		if (sdi.getChildren().size() > 0 && !oldName.equals("") && !oldName.equals(newName)) {
			changeName(sdi, oldName, newName);
		}
	}

	public void updateForm(SDI sdi) {
		UnNamingController.updateForm(sdi);
		nameComboBox.getSelectionModel().select(sdi.getName());
		ixTextField.setText(sdi.getIx());
	}

	/**
	 * This is the opposite of the DAI list: only struct-typed DAs and BDAs, plus SDOs, are
	 * offered. Without a linked template, a DO or SDO parent gives its DOType's struct DAs and all
	 * of its SDOs, and a DA parent gives its DAType's struct BDAs. With a link, only siblings of
	 * the same kind are listed.
	 */
	public void initNames(DataModelObject object) {
		
		ArrayList<String> list = new ArrayList<String>();
		
		DataModelObject dtt = object.getDttObject();
		if (dtt == null) {
			if (object.getParent() != null) {
				DataModelObject dttParent = object.getParent().getDttObject();
				
				if (dttParent != null) {
					if (dttParent.getClass().equals(DO.class) || dttParent.getClass().equals(SDO.class)) {
						String type = "";
						if (dttParent.getClass().equals(DO.class)) {
							type = ((DO)dttParent).getType();
						} else {
							type = ((SDO)dttParent).getType();
						}
						DOType doType = SCLParser.getDOTypeObj(type);
						for (DataModelObject d : doType.getChildren()) {
							if (d.getClass().equals(DA.class)) {
								if (((DA)d).isStructType()) {
									list.add(((DA)d).getName());
								}
							} else if (d.getClass().equals(SDO.class)) {
								list.add(((SDO)d).getName());
							}
						}
					} else if (dttParent.getClass().equals(DA.class)){
						DAType daType = SCLParser.getDATypeObj(((DA)dttParent).getType());
						for (DataModelObject d : daType.getChildren()) {
							if (d.getClass().equals(BDA.class)) {
								if (((BDA)d).isStructType()) {
									list.add(((BDA)d).getName());
								}
							} 
						}
					} else {
						// Any other parent template class is printed, and the list stays empty.
						System.out.println("SDI " + dttParent.getClass());
					}
				}
			}
		}
		
		// This is a separate if rather than an else, but it still runs only when the block above
		// did not, because that block requires dtt to be null.
		if (dtt != null) {

			// A linked DA lists only the struct DAs of its DOType, without SDOs.
			if (dtt.getClass().equals(DA.class)) {
				if (dtt.getParent() != null) {
					if (dtt.getParent().getClass().equals(DOType.class)) {
						DOType doType = (DOType) dtt.getParent();
						for (DataModelObject d : doType.getChildren()) {
							if (d.getClass().equals(DA.class)) {
								if (((DA)d).isStructType()) {// Typ konstrukcyjny
									list.add(((DA)d).getName());
								}
							}
						}
					}
				}
			} else if (dtt.getClass().equals(BDA.class)) { 
				if (dtt.getParent() != null) {
					if (dtt.getParent().getClass().equals(DAType.class)) {
						DAType daType = (DAType) dtt.getParent();
						for (DataModelObject d : daType.getChildren()) {
							if (d.getClass().equals(BDA.class)) {
								if (((BDA)d).isStructType()) {// Typ konstrukcyjny
									list.add(((BDA)d).getName());
								}
							}
						}
					}
				}
			} else if (dtt.getClass().equals(SDO.class)) {
				// A linked SDO lists every SDO of its DOType, and no DAs.
				if (dtt.getParent() != null) {
					if (dtt.getParent().getClass().equals(DOType.class)) {
						DOType doType = (DOType) dtt.getParent();
						for (DataModelObject d : doType.getChildren()) {
							if (d.getClass().equals(SDO.class)) {
								list.add(((SDO)d).getName());
							}
						}
					}
				}
			}
		}
		
		// Items are replaced wholesale, so the previous object's names disappear.
		nameComboBox.getItems().clear();
		nameComboBox.getItems().addAll(list);
	}
	
	
	/**
	 * Yes removes every child and refreshes the tree; No keeps the new name and the children;
	 * Discard or closing the dialog restores the old name and reloads the form.
	 */
	private void changeName(SDI sdi, String oldName, String newName) {
		if (sdi.getChildren().size() > 0 && !oldName.equals("") && !oldName.equals(newName)) {
			ConfirmationDialog confirmationDialog = new ConfirmationDialog("Name changed",
					ErrorMessages.OBJECT_NAME_CHANGED(oldName, newName));
			confirmationDialog.initializeYesNoCancelDialog("Yes", "No", "Discard");
			Optional<ButtonType> result = confirmationDialog.showAndWait();
			if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.YES) {
				for (DataModelObject child : sdi.getChildren()) {
					sdi.removeChild(child);
				}
				SCLParser.refreshTreeView(sdi);
			} else if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.NO) {
				// nothing
			} else {
				sdi.setName(oldName);
				updateForm(sdi);
			}
		}
	}

}
