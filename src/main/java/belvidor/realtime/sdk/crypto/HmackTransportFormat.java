package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.EnumType;

/**
 * Possible HMAC key transport formats used when transporting using loadEncrypted
 *  
 */
public class HmackTransportFormat extends EnumType
{
	/**
	 * PKCS#11 transport format, using ECB mode
	 */
	public static HmackTransportFormat PKCS11_ECB = new HmackTransportFormat("PKCS#11_ECB");

	/**
	 * PKCS#11 transport format, using CBC mode
	 */
	public static HmackTransportFormat PKCS11_CBC = new HmackTransportFormat("PKCS#11_CBC");

	/**
	 * X9.17 transport format
	 **/
	public static HmackTransportFormat X9_17 = new HmackTransportFormat("X9.17");
	
	/**
	 * Invalid value
	 */
	public static HmackTransportFormat INVALID = new HmackTransportFormat("INVALID");

	/**
	 * Constructor, only allow deriving sub-classes to instantiate
	 */
	protected HmackTransportFormat(String value)
	{
		super(value);
	}

	/** 
	 * Get a {@link HmackTransportFormat} enum type based on its string value
	 */
	public static HmackTransportFormat getFromValue(String value)
	{
		// Unrecognised transport formats become INVALID; callers compare against INVALID, not
		// null.
		HmackTransportFormat element = (HmackTransportFormat) getFromValue(HmackTransportFormat.class, value);

		if (element == null)
			return HmackTransportFormat.INVALID;
		else
			return element;
	}
}
