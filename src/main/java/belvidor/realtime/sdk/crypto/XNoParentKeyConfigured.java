package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoNoParentKey;

/**
* This exception is thrown when a key that needs a parent key does not have a
* parent key configured.
* */
public class XNoParentKeyConfigured extends XKeyConfigError
{
	/**
	 * Implicitly calls the protected XKeyConfigError(), so the name and operation getters return
	 * "<unknown>".
	 */
	public XNoParentKeyConfigured(String key_name)
	{
		AEventRecord	event_record = new CryptoNoParentKey( new AContext [] { new CryptoKeyContext( key_name ) } );

		super.setEventRecord( event_record );
	}
}
