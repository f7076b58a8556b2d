/*
 * Models the LN0 of a logical device. The no-argument constructor presets its lnClass to LLN0.
 */
package main.java.dataModel;

public class LN0 extends AnyLN {

	private final String elementName = "LN0";

	public LN0() {
		setLnClass("LLN0");
	}

	public LN0(LN0 ln0) {
		super(ln0);
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public LN0 copy() {
		return new LN0(this);
	}
}
