package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;

/**
 * Stores fields that may or may not have their content validated.
 */
public class FieldData extends Hashtable {
	/**
	 * Controls whether the content should be validated.
	 */
	protected boolean validate_content = true;

	/**
	 * Returns true if the message should have its contents validated. 
	 */
	public boolean shouldValidateContent() {
		// This defaults to true, so a new FieldData is validated until setValidateContent(false)
		// is called.
		return validate_content;
	}

	/**
	 * Sets whether the content should be validated.
	 * @param shouldValidate true to validate.
	 */
	public void setValidateContent(boolean shouldValidate) {
		validate_content = shouldValidate;
	}
}
