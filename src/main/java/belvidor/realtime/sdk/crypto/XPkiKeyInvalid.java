package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoPkiKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoPkiKeyInvalid;

//-------------------------------------------------------------------------------------------------
/**
 * This exception is thrown when a public/private key pair is checked and found to be invalid.
 */
//-------------------------------------------------------------------------------------------------
public class XPkiKeyInvalid extends XCrypto
{

	//---------------------------------------------------------------------------------------------
	/**
	 * Constructor
	 * 
	 * @param     key
	 *            the invalid PKI key and key pair.
	 */
	//---------------------------------------------------------------------------------------------
    public XPkiKeyInvalid (PkiKey key)
    {
    	AEventRecord event_record;

    	// The event carries only the key context, so the record identifies which key failed and
    	// gives no reason beyond that.
    	event_record = new CryptoPkiKeyInvalid

    			(   new AContext[] { new CryptoPkiKeyContext  (key) } );

        // The event record is attached here so that whoever catches this exception can log the
        // failing key.
        super.setEventRecord(event_record);

    }

}
