package belvidor.realtime.sdk.message;

/**
 * Base for strategies that render a field's sensitive data as a display string; the transient flag
 * only decides whether transient data is masked too.
 */
public abstract class AFieldSensitizer {

	/**
	 * Creates a string that represents the sensitive data of a field in a
	 * form that is safe to display.<br>
	 * 
	 * @param field The field that contains the sensitive data
	 * @param include_transient_data True if transient data are to be sensitized, false otherwise.<br>
	 */
	public abstract String getSensitizedDataString(Field field, boolean include_transient_data);

	/** Return sensitive status */
	public abstract boolean isSensitive();
}
