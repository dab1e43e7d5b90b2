package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.EnumType;

/**
 * HMAC key specific extended data fields
 * 
 */
public class HmackExtendedDataField extends EnumType
{
	/** Hash algorithm construct to be used to create the HMAC. See {@link HmackHashAlgorithm}. */
	public final static HmackExtendedDataField HMACK_HASH_ALGORITHM = new HmackExtendedDataField("Hmack:HashAlgorithm");

	/** Length of HMAC key */
	public final static HmackExtendedDataField HMACK_KEY_LENGTH = new HmackExtendedDataField("Hmack:KeyLength");

	/** Usage of the key. See {@link HmackUsage}. */
	public final static HmackExtendedDataField HMACK_KEY_USAGE = new HmackExtendedDataField("Hmack:KeyUsage");

	/** 
	 * Transport format of the HMAC key.  
	 * See {@link HmackTransportFormat}.
	 **/
	public final static HmackExtendedDataField HMACK_TRANSPORT_FORMAT = new HmackExtendedDataField("Hmack:TransportFormat");
	
	/**
	 * Constructor, only allow deriving sub-classes to instantiate
	 */
	protected HmackExtendedDataField(String fieldName)
	{
		// Each field name carries an "Hmack:" prefix to keep it apart from other key types'
		// extended data names.
		super(fieldName);
	}
}
