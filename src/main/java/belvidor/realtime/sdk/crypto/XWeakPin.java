package belvidor.realtime.sdk.crypto;

//-------------------------------------------------------------------------------------------------
/**
 * This runtime exception is thrown when the PIN number involved in a transaction is found to be
 * weak.
 */
//-------------------------------------------------------------------------------------------------
public class XWeakPin extends XInvalidData
{

	//----------------------------------------------------------------------------------------------
	/**
	 * Constructor.
	 * 
	 * @param key_name
	 *            the key name.
	 * @param field_name
	 *            the name of the field that fail checks.
	 * @param operation
	 *            the operation that was being performed before failure.
	 */
	//----------------------------------------------------------------------------------------------
	public XWeakPin (
			String key_name,
			String field_name,
			String operation
			)
	{
		// The fixed reason text means every weak PIN failure reports the same description. Only
		// the key, field and operation vary.
		super (key_name, field_name, "the PIN involved is weak.", operation);
	}
}
