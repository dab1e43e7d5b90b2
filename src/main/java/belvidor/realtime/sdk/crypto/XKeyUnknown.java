package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoKeyUnknown;

/**
* This exception is thrown an unknown key is referenced.
* */
public class XKeyUnknown extends XCryptoConfigError
{
	//------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------

	/**
	* Constructor.
	* @param key_name the key name
	* @param key_type_description the type description of the key
	*/
	public XKeyUnknown(String key_name, String key_type_description)
	{
		super();
		
		// The type description is placed in the details as is and may be null.
		AEventRecord	event_record = new CryptoKeyUnknown( new AContext [] { new CryptoKeyContext( key_name ) }, new String [] { key_type_description } );
		
		super.setEventRecord( event_record );
	}
}
