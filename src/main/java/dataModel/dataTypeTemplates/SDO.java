package main.java.dataModel.dataTypeTemplates;

/**
 * A sub data object of a DOType; its type names a DOType.
 */
public class SDO extends DO {

	private final String elementName = "SDO";

	public SDO() {
	}

	public SDO(SDO sdo) {
		super(sdo);
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public SDO copy() {
		return new SDO(this);
	}
}
