package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoKeyTypeError;
import belvidor.realtime.sdk.util.EnumType;

/**
* Exception thrown when a type value of an invalid key type is detected.
* */
public class XKeyTypeError extends XInvalidConfigData
{


	/**
	* Constructor.
	* @param key_name the key name
	* @param expected_type the expected type value
	* @param invalid_type the invalid type value
	* @deprecated use alternative constructor with string parameters instead
	*/
	@Deprecated
	public XKeyTypeError(String key_name, int expected_type, int invalid_type)
	{
		// The types are shown in hex, so a type value of 255 becomes "ff".
		super(key_name, "key type",
			Integer.toString(invalid_type, 16),
			Integer.toString(expected_type, 16), null);
		
		// The operation is not included in these details, and the superclass receives null for it.
		AEventRecord event_record = new CryptoKeyTypeError( new AContext [] { new CryptoKeyContext( key_name ) },
															new String []	{
																				Integer.toString(invalid_type, 16),
																				Integer.toString(expected_type, 16)
																			} );

		super.setEventRecord(event_record);
  }

	/**
	* Constructor.
	* @param name the key name
	* @param expected_type the expected key type
	* @param given_type the invalid key type
	*/
	public XKeyTypeError(String name, String expected_type, String given_type)
	{
		// The argument order is expected then given, but the data passes given as the invalid
		// value.
		super(name, "key type",
			(given_type != null) ? given_type.toString() : "<unknown>",
			(expected_type != null) ? expected_type.toString() : "<unknown>", null);
		
		// Given comes first and expected second, matching the order used by the int constructor.
		AEventRecord event_record = new CryptoKeyTypeError( new AContext [] { new CryptoKeyContext( name ) },
															new String []	{
																				(given_type != null) ? given_type.toString() : "<unknown>",
																				(expected_type != null) ? expected_type.toString() : "<unknown>"
																			} );

		super.setEventRecord(event_record);
    }

	/**
	* Constructor.
	* @param name the key name
	* @param expected_type the expected key type
	* @param given_type the invalid key type
	*/
	public XKeyTypeError(String name, EnumType expected_type, EnumType given_type)
	{
		// The enum values are shown through toString(), and null becomes "<unknown>".
		super(name, "key type",
			(given_type != null) ? given_type.toString() : "<unknown>",
			(expected_type != null) ? expected_type.toString() : "<unknown>", null);
		
		AEventRecord event_record = new CryptoKeyTypeError( new AContext [] { new CryptoKeyContext( name ) },
															new String []	{
																				(given_type != null) ? given_type.toString() : "<unknown>",
																				(expected_type != null) ? expected_type.toString() : "<unknown>"
																			} );

		super.setEventRecord(event_record);

    }
}
