/*
 * Reports a failed PIN translation between two DES keys. It builds a crypto event record that
 * names both keys and carries the HSM command and result code, then attaches that record to the
 * exception.
 */
package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SecondaryCryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoPinTranslationFailure;

public class XPinTranslationFailure extends XCryptoOperationFailure
{
	//---------------------------------------------------------------------------------------------
	public XPinTranslationFailure (
			DesKey     src_key,
			DesKey     dst_key,
			String     cmd,
			String     result_code
			)
	{
		AEventRecord event_record;
		
		// The source key's name goes in the primary key context and the destination key's name in
		// the secondary one, with command then result code as the string values.
		event_record = new CryptoPinTranslationFailure

		(   new AContext[]        
			{ 
				new CryptoKeyContext         (src_key.getName()),
				new SecondaryCryptoKeyContext(dst_key.getName())
			}, 
			new String[] { cmd, result_code }
		);

		super.setEventRecord (event_record);

	}	

}
