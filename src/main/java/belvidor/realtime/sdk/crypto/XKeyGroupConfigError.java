package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoKeyGroupConfigError;

/**
* Exception thrown when a key group entry is not configured correctly.
* */
public class XKeyGroupConfigError extends XCrypto
{
	//------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------

	/**
	* Constructor.
	* @param key_group_name the key group name.
	* @param e the cause of the exception.
	*/
	public XKeyGroupConfigError(String key_group_name, XKeyConfigError e)
	{
		super();
		
		// The key config error is kept as the cause, so its own record remains reachable from this
		// exception.
		initCause(e);

		// A group name is carried in a key context, since no group context is used here.
		AEventRecord event_record = new CryptoKeyGroupConfigError( new AContext [] { new CryptoKeyContext( key_group_name) } );
		
		super.setEventRecord(event_record);
	}
}
