package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoKeyAlreadyExists;

/**
* Exception thrown when attempting to add a key to the crypto subschema
* which already exists.
* */
public class XKeyAlreadyExists extends XCryptoConfigError
{
	//------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------

	/**
	* Constructor.
	* @param key_name the name of the key
	*/
	public XKeyAlreadyExists(String key_name)
	{
		super();

		// The key name goes straight into the context with no null check, unlike the defaulting
		// done in the sibling exceptions.
		AEventRecord event_record = new CryptoKeyAlreadyExists( new AContext [] { new CryptoKeyContext( key_name ) } );

		// The record is set after super() so it replaces any default the superclass installs.
		super.setEventRecord(event_record);
	}
}
