package belvidor.realtime.apps.certmgr.crypto;

import belvidor.realtime.sdk.crypto.APkiKeyPairContents;
import belvidor.realtime.sdk.crypto.IPkiPrivateKeyImpl;
import belvidor.realtime.sdk.crypto.XCryptoCmsCommsFailure;
import belvidor.realtime.sdk.ipc.CertificateContainer;

/**
 * PkiPrivateKey holds the implementation of a PKI private key.
 */
public class PkiPrivateKey extends belvidor.realtime.sdk.crypto.PkiPrivateKey
{
	/** @hide */
	/** Creates a new empty PkiPrivateKey. */
	protected PkiPrivateKey()
	{
	}

	/**
	 * Creates a new PkiPrivateKey with the specified contents.
	 * 
	 * @param key_pair_contents The key contents that will be used by this
	 *            private key.
	 * @hide
	 */
	protected PkiPrivateKey(APkiKeyPairContents key_pair_contents)
	{
		// Passes the contents to the SDK base class.
		super(key_pair_contents);
	}

	/**
	 * Creates a new PkiPrivateKey with the specified key implementation.
	 * 
	 * @param key_impl The private key implementation that will be used by this
	 *            private key.
	 * @hide
	 */
	protected PkiPrivateKey(IPkiPrivateKeyImpl key_impl)
	{
		// Passes the implementation to the SDK base class.
		super(key_impl);
	}

	/**
	 * Creates a new PkiPrivateKey with the specified contents and the
	 * specified key impl
	 * 
	 * @param key_pair_contents The key contents that will be used by this
	 *            private key.
	 * @param key_impl The private key implementation that will be used by this
	 *            private key.
	 * @hide
	 */
	protected PkiPrivateKey(APkiKeyPairContents key_pair_contents, IPkiPrivateKeyImpl key_impl)
	{
		// Passes both to the SDK base class.
		super(key_pair_contents, key_impl);
	}

	/**
	 * Checks that the contents are set before reading the chain from them; the result may be null.
	 */
	@Override
	public CertificateContainer[] getCertificateChain() throws XCryptoCmsCommsFailure
	{
		// Throws if the contents are unset.
		checkKeyPairContents(this);

		// Returns the chain held by the contents.
		return getKeyPairContents().getCertificateChain();
	}

	// OVERLOADS AND HIDES
	// ================================================================================
	@Override
	protected IPkiPrivateKeyImpl getKeyImpl()
	{
		// Overridden only to widen its visibility within this package; the behavior is unchanged.
		return super.getKeyImpl();
	}
}
