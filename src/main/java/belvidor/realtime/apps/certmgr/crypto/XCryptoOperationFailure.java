package belvidor.realtime.apps.certmgr.crypto;

import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyPairContext;

/**
 * XCryptoOperationFailure represents a general failure to perform an operation
 * of a key pair.
 */
public class  XCryptoOperationFailure extends belvidor.realtime.sdk.crypto.XCryptoOperationFailure
{
	// PUBLIC CONSTRUCTORS
	// ==========================================================================
	/**
	 * Creates a new XCryptoOperationFailure with the specified parameters.
	 * 
	 * @param cause The Exception that caused this problem.
	 * @param key_pair The key pair that this operation is to be performed on.
	 *            This may be null, in which case the key name and key
	 *            description are not set.
	 * @param operation A short textual description of the operation being
	 *            performed.
	 */
	public XCryptoOperationFailure(Exception cause, PkiKeyPair key_pair, String operation)
	{
		// Both name and description are null when key_pair is null; getCertificateAlias throws if
		// the pair has no contents.
		super(cause, key_pair == null ? null : new CryptoKeyPairContext(key_pair.getCertificateAlias()).getName(), key_pair == null ? null
				: key_pair.getKeyPairDescription(), operation);
	}
}
