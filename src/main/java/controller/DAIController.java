/*
 * JavaFX controller for the DAI edit form. It copies field values between the form and a DAI, and
 * it fills the name combo box with the attribute names allowed at the DAI's place in the type
 * templates. updateForm fills the controls from the object and updateObject writes them back, with
 * the common fields handled by the embedded UnNamingController. When a DAI that has children is
 * renamed, changeName asks the user whether to drop the children, keep them, or undo the rename.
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
import main.java.dataModel.DAI;
import main.java.dataModel.DataModelObject;
import main.java.dataModel.dataTypeTemplates.BDA;
import main.java.dataModel.dataTypeTemplates.DA;
import main.java.dataModel.dataTypeTemplates.DAType;
import main.java.dataModel.dataTypeTemplates.DO;
import main.java.dataModel.dataTypeTemplates.DOType;
import main.java.dataModel.dataTypeTemplates.SDO;
import main.java.utils.ConfirmationDialog;
import main.java.utils.ErrorMessages;

public class DAIController implements Initializable {
	
	@FXML
	private Parent UnNaming;
	@FXML
	private UnNamingController UnNamingController;
	@FXML
	private ComboBox<String> nameComboBox;
	
	@FXML
	private TextField sAddrTextField;
	@FXML
	private TextField valKindTextField;
	@FXML
	private TextField ixTextField;
	
	
	/**
	 * The old name is captured before the form overwrites it. The rename dialog opens only if the
	 * DAI has children, the old name is non-empty and the name differs; for example, renaming
	 * "stVal" to "q" with children opens it, while a first naming from "" never does.
	 */
	public void updateObject(DAI dai) {
		String oldName = dai.getName();
		UnNamingController.updateObject(dai);
		// With nothing selected, the name becomes empty.
		dai.setName(nameComboBox.getSelectionModel().getSelectedItem());
		dai.setsAddr(sAddrTextField.getText());
		dai.setValKind(valKindTextField.getText());
		dai.setIx(ixTextField.getText());
		String newName = dai.getName();
		
		if (dai.getChildren().size() > 0 && !oldName.equals("") && !oldName.equals(newName)) {
			changeName(dai, oldName, newName);
		}
	}
	
	public void updateForm(DAI dai) {
		UnNamingController.updateForm(dai);
		// Selects the stored name in the combo box.
		nameComboBox.getSelectionModel().select(dai.getName());
		sAddrTextField.setText(dai.getsAddr());
		valKindTextField.setText(dai.getValKind());
		ixTextField.setText(dai.getIx());
	}
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		
	}

	/**
	 * Finds candidate names in one of two ways. Without a linked template object, it uses the
	 * parent's template: a DO or SDO parent lists the DAs of its DOType, and a DA parent lists the
	 * BDAs of its DAType. With a linked DA or BDA, it lists the siblings under that object's
	 * DOType or DAType. In every case struct-typed attributes are left out; the SDI form lists
	 * those.
	 */
	public void initNames(DataModelObject object) {
		
		ArrayList<String> list = new ArrayList<String>();
		
		DataModelObject dtt = object.getDttObject();
		
		if (dtt == null) {
			if (object.getParent() != null) {
				DataModelObject dttParent = object.getParent().getDttObject();
		
				if (dttParent != null) {
					// The comparison is on the exact class, so subclasses of DO or SDO do not take
					// this branch.
					if (dttParent.getClass().equals(DO.class) || dttParent.getClass().equals(SDO.class)) {
						String type = "";
						if (dttParent.getClass().equals(DO.class)) {
							type = ((DO)dttParent).getType();
						} else {
							type = ((SDO)dttParent).getType();
						}
						// Resolves the type id to its DOType through SCLParser.
						DOType doType = SCLParser.getDOTypeObj(type);
						for (DataModelObject d : doType.getChildren()) {
							if (d.getClass().equals(DA.class)) {
								if (!((DA)d).isStructType()) {
									list.add(((DA)d).getName());
								}
							}
						}
					} else if (dttParent.getClass().equals(DA.class)){
						DAType daType = SCLParser.getDATypeObj(((DA)dttParent).getType());
						for (DataModelObject d : daType.getChildren()) {
							if (d.getClass().equals(BDA.class)) {
								if (!((BDA)d).isStructType()) {
									list.add(((BDA)d).getName());
								}
							}
						}
					} else {
						// Any other parent template class is printed, and the list stays empty.
						System.out.println("DAI " + dttParent.getClass());
					}
				}
			}
		} else {
			// Here dtt is always non-null, and the candidates are the sibling DAs of the linked DA
			// inside its DOType.
			if (dtt != null) {
				if (dtt.getClass().equals(DA.class)) {
					if (dtt.getParent() != null) {
						if (dtt.getParent().getClass().equals(DOType.class)) {
							DOType doType = (DOType) dtt.getParent();
							for (DataModelObject d : doType.getChildren()) {
								if (d.getClass().equals(DA.class)) {
									if (!((DA)d).isStructType()) {
										list.add(((DA)d).getName());
									}
								}
							}
						}
					}
				} else if (dtt.getClass().equals(BDA.class))  {
					if (dtt.getParent() != null) {
						if (dtt.getParent().getClass().equals(DAType.class)) {
							DAType daType = (DAType) dtt.getParent();
							for (DataModelObject d : daType.getChildren()) {
								if (d.getClass().equals(BDA.class)) {
									if (!((BDA)d).isStructType()) {
										list.add(((BDA)d).getName());
									}
								}
							}
						}
					}
				} 
			}
		}
		
		// Items are replaced wholesale, so names left over from a previously edited object
		// disappear.
		nameComboBox.getItems().clear();
		nameComboBox.getItems().addAll(list);
	}
	
	/**
	 * Covers only the linked-template case of initNames, so a DAI without a template object gets
	 * an empty list.
	 */
	public void initNames_old(DataModelObject object) {
		
		ArrayList<String> list = new ArrayList<String>();
		
		DataModelObject dtt = object.getDttObject();
		if (dtt != null) {
			if (dtt.getClass().equals(DA.class)) {
				if (dtt.getParent() != null) {
					if (dtt.getParent().getClass().equals(DOType.class)) {
						DOType doType = (DOType) dtt.getParent();
						for (DataModelObject d : doType.getChildren()) {
							if (d.getClass().equals(DA.class)) {
								if (!((DA)d).isStructType()) {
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
								if (!((BDA)d).isStructType()) {
									list.add(((BDA)d).getName());
								}
							}
						}
					}
				}
			}
		}
		
		nameComboBox.getItems().clear();
		nameComboBox.getItems().addAll(list);
	}
	
	
	/**
	 * Repeats the check from updateObject, so a call that does not meet it shows no dialog.
	 */
	private void changeName(DAI dai, String oldName, String newName) {
		if (dai.getChildren().size() > 0 && !oldName.equals("") && !oldName.equals(newName)) {
			ConfirmationDialog confirmationDialog = new ConfirmationDialog("Name changed",
					ErrorMessages.OBJECT_NAME_CHANGED(oldName, newName));
			confirmationDialog.initializeYesNoCancelDialog("Yes", "No", "Discard");
			Optional<ButtonType> result = confirmationDialog.showAndWait();
			// Yes removes the children and refreshes the tree; No keeps the new name together with
			// the existing children.
			if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.YES) {
				for (DataModelObject child : dai.getChildren()) {
					dai.removeChild(child);
				}
				SCLParser.refreshTreeView(dai);
			} else if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.NO) {
				// nothing
			} else {
				// Discard, or closing the dialog without a button, restores the old name and
				// reloads the form.
				dai.setName(oldName);
				updateForm(dai);
			}
		}
	}

	

}
