/*
 * Reports a key with a wrong HSM type as a key configuration error; the event holds the key
 * context, the HSM context from the static crypto configuration, and the key's HSM type.
 */
package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoKeyHsmTypeError;

public class XKeyHsmTypeError extends XKeyConfigError
{
	public XKeyHsmTypeError(String key_name, HsmType key_hsm_type, HsmType default_hsm_type)
	{
		// A null HSM type is recorded as "<unknown>".
		String key_hsm_str = (key_hsm_type != null) ? key_hsm_type.toString() : "<unknown>";

		AEventRecord event_record = new CryptoKeyHsmTypeError( new AContext [] { new CryptoKeyContext( key_name ), CryptoManager.getStaticConfiguration().getHsmContext() }
																, new String[] { key_hsm_str } );

		super.setEventRecord(event_record);
	}
}
