package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * True for any value that is not "true" in any letter case, including text that fails to parse.
 */
public class IsFalse extends AComponent implements ICondition {
	private String value = null;

	/**
	 * Evaluates the expression specified by the "value" attribute.
	 * 
	 * @return boolean
	 * 
	 * @throws InstallException
	 */
	@Override
	public boolean evaluate() throws InstallException {
		// The Boolean string constructor gives true only for "true" ignoring case, so "yes" or "1"
		// make this condition true.
		return !(new Boolean(getValue()).booleanValue());
	}

	public String getValue() {
		return replaceProperties(value);
	}

	@Override
	public void init() throws InstallException {
		if (value == null) {
			throw new AttributeNotSetException(null, "value");
		}
	}

	/**
	 * The expression to evaluate.
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
