package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * True only when the value, after property replacement, is "true" ignoring case.
 */
public class IsTrue extends AComponent implements ICondition {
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
		// Any other text, such as "yes" or "1", gives false and no error.
		return new Boolean(getValue()).booleanValue();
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
