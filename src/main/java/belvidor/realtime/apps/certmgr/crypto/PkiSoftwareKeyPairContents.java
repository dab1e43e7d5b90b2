package belvidor.realtime.apps.certmgr.crypto;

import belvidor.realtime.sdk.crypto.APkiKeyPairConfig;
import belvidor.realtime.sdk.crypto.XCryptoDatabaseFailure;
import belvidor.realtime.sdk.ipc.CertificateContainer;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Class PkiSoftwareKeyPairContents holds the contents of a PKI software
 * public/private key pair. Such contents may not be cleared, deleted or
 * persisted.
 */

public class PkiSoftwareKeyPairContents
		extends belvidor.realtime.sdk.crypto.PkiSoftwareKeyPairContents
		implements IWritablePkiKeyPairContents
{
	// PUBLIC CONSTRUCTORS
	// ==========================================================================
	/**
	 * Creates a new PkiSoftwareKeyPairContents object.
	 * 
	 * @param certificate_alias The certificate alias of the corresponding key
	 *            pair.
	 * @param is_volatile Whether the key pair exists in memory only.
	 * @param algorithm The algorithm of this key pair.
	 * @param key_length The defined key length for this key.
	 * @param custom_algorithm_name The name of the custom algorithm, or null.
	 * @param crypto_values The crypto values representing the key pair.
	 * @param certificate_chain The ordered array of certificates for the public
	 *            key, or null if there is no associated certificate.
	 * @param is_local_key_pair Whether this key pair is associated with a local
	 *            certificate.
	 */
	public PkiSoftwareKeyPairContents(String certificate_alias,
			boolean is_volatile, int algorithm, int key_length,
			String custom_algorithm_name, Object crypto_values,
			CertificateContainer[] certificate_chain,
			boolean is_local_key_pair)
	{
		// No extra state; this subclass only blocks mutation.
		super(certificate_alias, is_volatile, algorithm, key_length,
				custom_algorithm_name, crypto_values, certificate_chain,
				is_local_key_pair);
	}

	// PKI SOFTWARE KEY PAIR METHODS (OVER-RIDDEN METHODS)
	// ==================================
	/** This method may not be called for a non-hardware-based key. */
	@Override
	public void clear()
	{
		// Software contents cannot be cleared, so PkiKeyPair.clear and generate fail for
		// software-based pairs.
		throw new XSoftwareFailure("This method may not be called for a non-hardware-based key.");
	}

	// IWritablePkiKeyPairContents OVERRIDES - HARDWARE KEY METHODS (OVER-RIDDEN METHODS)
	// =================
	/** This method may not be called for a non-hardware-based key. */
	@Override
	public void delete()
			throws XCryptoDatabaseFailure
	{
		// Thrown unchecked, although the signature declares XCryptoDatabaseFailure.
		throw new XSoftwareFailure("This method may not be called for a non-hardware-based key.");
	}

	/** This method may not be called for a non-hardware-based key. */
	@Override
	public void persist()
			throws XCryptoDatabaseFailure
	{
		// Software contents are never written to the database.
		throw new XSoftwareFailure("This method may not be called for a non-hardware-based key.");
	}

	// OVERRIDES
	// ==========================================================================
	@Override
	protected void validateStateForCryptoValuesUpdate()
	{
		/* Nothing to validate */
	}

	/**
	 * Any new crypto values are accepted without validation.
	 */
	@Override
	protected void validateNewCryptoValues(Object crypto_values, APkiKeyPairConfig config)
	{
		/* Nothing to validate */
	}
}
