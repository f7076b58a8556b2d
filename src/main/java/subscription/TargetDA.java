package main.java.subscription;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;

import main.java.dataModel.dataTypeTemplates.DA;

/**
 * A DA of an input of the subscribing IED; one published data set element may be mapped to it.
 */
public class TargetDA {

	private final ExtRefInput input;
	private final DA da;
	private final SimpleStringProperty nameProp;
	private final SimpleStringProperty typeProp;
	private final SimpleStringProperty mappingProp = new SimpleStringProperty("");
	private DataSetElem mapped = null;

	public TargetDA(ExtRefInput input, DA da) {
		this.input = input;
		this.da = da;
		nameProp = new SimpleStringProperty(da.getName());
		typeProp = new SimpleStringProperty(da.getbType());
	}

	public ObservableValue<String> getName() {
		return nameProp;
	}

	/**
	 * The DA's bType.
	 */
	public ObservableValue<String> getType() {
		return typeProp;
	}

	/**
	 * The mapped element as DataSetElem.stringify gives it; "" when none.
	 */
	public ObservableValue<String> getMapping() {
		return mappingProp;
	}

	/**
	 * Maps the element to this target in place of the one mapped before; the element keeps this
	 * target in its list.
	 */
	public void setMapping(DataSetElem dse) {
		removeMapping();
		mapped = dse;
		dse.setMapping(this);
		mappingProp.set(DataSetElem.stringify(dse));
	}

	public void removeMapping() {
		if (mapped != null) {
			mapped.removeMapping(this);
			mapped = null;
			mappingProp.set("");
		}
	}

	public ExtRefInput getInput() {
		return input;
	}

	public DA getDa() {
		return da;
	}
}
