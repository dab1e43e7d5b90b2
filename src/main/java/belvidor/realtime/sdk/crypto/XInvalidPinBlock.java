package belvidor.realtime.sdk.crypto;

/**
* Exception thrown if a PIN block is invalid according to its format.
* */
public class XInvalidPinBlock extends XInvalidData
{
	//------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------

	/**
	* Constructor.
	* @param key_name the name of the PIN key.
	* @param pin_block_format the format of the invalid PIN block
	* @param operation the crypto operation which detected the error.
	*/
	public XInvalidPinBlock(String key_name, PinBlockFormat pin_block_format,
								String operation)
	{
		// A null format gives the reason "PIN block invalid according to format <unknown>"; the
		// field name is always "PIN block".
		super(key_name, "PIN block",
			  "PIN block invalid according to format "
			  + ((pin_block_format != null) ? pin_block_format.toString() :
					"<unknown>"), operation);
	}

	/**
	* Constructor.
	* @param key_name the name of the PIN key.
	* @param reason the reason why the PIN block is invalid
	* @param operation the crypto operation which detected the error.
	*/
	public XInvalidPinBlock(String key_name, String reason, String operation)
	{
		// The reason is passed through, and XInvalidData turns a null reason into "<unknown>".
		super(key_name, "PIN block", reason, operation);
	}
}
