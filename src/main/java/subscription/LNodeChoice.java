package main.java.subscription;

import main.java.dataModel.AnyLN;
import main.java.dataModel.LDevice;

/**
 * One entry of the logical node choice: an LN of the subscribing IED and its LDevice.
 */
public class LNodeChoice {

	private final LDevice lDevice;
	private final AnyLN logicalNode;

	public LNodeChoice(LDevice lDevice, AnyLN logicalNode) {
		this.lDevice = lDevice;
		this.logicalNode = logicalNode;
	}

	public LDevice getLDevice() {
		return lDevice;
	}

	public AnyLN getLogicalNode() {
		return logicalNode;
	}

	/**
	 * The label in the choice box, e.g. "LD0/GGIO1".
	 */
	@Override
	public String toString() {
		return lDevice.getInst() + "/" + logicalNode.getLnName();
	}
}
