package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoPinBlockFormatInvalid;

/**
* Exception thrown when a key with an invalid PIN block format is detected.
* */
public class XKeyPinBlockFormatError extends XInvalidConfigData
{
	//------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------

	/**
	* Constructor.
	* @param block_format the invalid PIN block format
	*/
	public XKeyPinBlockFormatError(PinBlockFormat block_format)
	{
		this(null, block_format, null);
	}

	/**
	* Constructor.
	* @param name the key name
	* @param block_format the invalid PIN block format
	* @param operation the operation which detected the error
	*/
	public XKeyPinBlockFormatError(String name,	
			PinBlockFormat block_format, String operation)
	{
		// The expected data is null because no single valid format is given.
		super(name, "PIN block format",
			((block_format != null) ? block_format.toString() : "<unknown>"),	null, operation);
			
		// This replaces the superclass record; the operation detail may be null.
		AEventRecord event_record = new CryptoPinBlockFormatInvalid(	new AContext []	{ 
																								new CryptoKeyContext( name  ) 
																							},
																		new String []	{
																				        		((block_format != null) ? block_format.toString() : "<unknown>"), 
																				        		operation
																				    	} );

		super.setEventRecord(event_record);		
	}
}
