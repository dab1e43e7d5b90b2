package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoPkiKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoKeyEmpty;

/**
* Exception thrown when an empty key is detected.
* */
public class XKeyEmpty extends XCrypto 
{
	//------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------	

	/**
     * Constructor.
     * @param key_name the name of the empty key
	 */
	public XKeyEmpty(String key_name)
    {
		// The key name context is built with no null check.
		super();
		
		AEventRecord event_record = new CryptoKeyEmpty( new AContext [] { new CryptoKeyContext( key_name ) } );

		super.setEventRecord(event_record);
    }

	/**
	* Constructor.
	* @param pki_key the empty key
	*/
	public XKeyEmpty(PkiKey pki_key)
	{
		super();

		// A PKI key gets a PKI key context instead of a named key context.
		AEventRecord event_record = new CryptoKeyEmpty( new AContext [] { new CryptoPkiKeyContext( pki_key ) } );

		super.setEventRecord(event_record);
    }
}
