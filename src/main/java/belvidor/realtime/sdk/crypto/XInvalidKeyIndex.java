package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyGroupContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoInvalidVisaPvki;

/**
* Exception thrown when an invalid Visa PVK index is detected.
* */
public class XInvalidKeyIndex extends XCryptoOperationFailure
{
	//------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------

	/**
	* Constructor.
	* @param key_group_name the name of the key group
	* @param invalid_index the invalid index
	* @param min_index the minimum valid index
	* @param max_index the maximum valid index
	* @param operation the crypto operation which detected the error
	*/
	public XInvalidKeyIndex(String key_group_name, String invalid_index,
							String min_index, String max_index,
									String operation)
	{
		super();
		
		// The index, bounds and operation default to "<unknown>" so the details array holds no
		// nulls; the key group name is passed through unchanged.
		if (invalid_index == null)
		{
			invalid_index = "<unknown>";
		}
		if (min_index == null)
		{
			min_index = "<unknown>";
		}
		if (max_index == null)
		{
			max_index = "<unknown>";
		}
		// The operation is defaulted but never placed in the event details, which carry only the
		// index and its bounds.
		if (operation == null)
		{
			operation = "<unknown>";
		}

		AEventRecord event_record = new CryptoInvalidVisaPvki( new AContext [] { new CryptoKeyGroupContext( key_group_name ) },
				new String [] { invalid_index, min_index, max_index } );

		super.setEventRecord(event_record);
	}
}
