/*
 * Represents one data object of a logical node as a subscription input. It exposes the object's
 * name and type as observable strings for display, and one TargetDA for each DA child of its
 * DOType, addressed by row index.
 */
package main.java.subscription;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;

import main.java.dataModel.DataModelObject;
import main.java.dataModel.dataTypeTemplates.DA;
import main.java.dataModel.dataTypeTemplates.DOType;

public class ExtRefInput {

	private final SimpleStringProperty nameProp;
	
	private final SimpleStringProperty typeProp;
	
	private final List<TargetDA> contents = new ArrayList<>();
	
	private final LNodeChoice logicalNode;
	
	private final DOType doType;
	
	private final String doName;

	public ExtRefInput(LNodeChoice logicalNode, String doName, DOType doType) {		
		this.logicalNode = logicalNode;
		this.doName = doName;
		this.doType = doType;
		
		// With a null DOType there are no rows and the type is shown as an empty string.
		if (this.doType != null) {
			for (DataModelObject dmo : doType.getChildren()) {
				if (dmo instanceof DA) {
					contents.add(new TargetDA(this, (DA)dmo));
				}
			}
		}
		
		// For example, doName "Pos" is shown as "[DO] Pos".
		nameProp = new SimpleStringProperty("[DO] " + doName);
		typeProp = new SimpleStringProperty(this.doType != null ? this.doType.getId() : "");
	}

	public ObservableValue<String> getName() {
		return nameProp;
	}

	public ObservableValue<String> getType() {
		return typeProp;
	}

	public LNodeChoice getLogicalNode() {
		return logicalNode;
	}

	public int getDaCount() {
		return contents.size();
	}

	/**
	 * row must be between 0 and getDaCount() - 1; otherwise List.get throws
	 * IndexOutOfBoundsException.
	 */
	public TargetDA getDa(int row) {
		return contents.get(row);
	}

	public String getDoName() {
		return doName;
	}

}
