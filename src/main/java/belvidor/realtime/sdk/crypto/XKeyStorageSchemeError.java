package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoStorageSchemeError;

/**
* This exception is thrown when a key with an unsupported storage
* scheme is detected.
* */
public class XKeyStorageSchemeError extends XInvalidConfigData
{
	//------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------
	
	/**
	* Constructor.
	* @param key_name the key name
	* @param scheme_name the invalid storage scheme name
	* @param expected_scheme_name the expected storage scheme name
	* @param operation the operation which detected the error
	* @param detail_msg special error message
	*/
	public XKeyStorageSchemeError(String key_name, String scheme_name, 
							String expected_scheme_name, String operation,
							String detail_msg)
	{
		// Null scheme names become "<unknown>" for both the superclass fields and the event
		// details.
		super(key_name, "key storage scheme", 
			(scheme_name != null) ? scheme_name : "<unknown>", 
			(expected_scheme_name != null) ? expected_scheme_name : "<unknown>", 
			operation);

		// The operation and detail message are defaulted here, unlike most siblings, so this
		// details array never holds a null.
		AEventRecord event_record = new CryptoStorageSchemeError( new AContext [] { new CryptoKeyContext(key_name) },
																new String [] { 
																				(scheme_name != null) ? scheme_name : "<unknown>", 
																				(expected_scheme_name != null) ? expected_scheme_name : "<unknown>", 
																				(operation != null) ? operation : "<unknown>", 
																				(detail_msg != null) ? detail_msg : "<unknown>"
																			} );

		super.setEventRecord(event_record);

    }
}
