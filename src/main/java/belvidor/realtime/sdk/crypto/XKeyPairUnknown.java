package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyPairContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoKeyPairUnknown;

/**
* This exception is thrown an unknown PKI key pair is referenced.
* */
public class XKeyPairUnknown extends XCryptoConfigError
{
	/**
	* Constructor.
	* @param key_pair_cert_alias the key pair alias
	*/
	public XKeyPairUnknown(String key_pair_cert_alias)
	{
		super();

		// Only the certificate alias identifies the pair, and it is not null-checked.
		AEventRecord event_record = new CryptoKeyPairUnknown(	new AContext [] { new CryptoKeyPairContext( key_pair_cert_alias ) } );

		super.setEventRecord(event_record);
	}
}
