/*
 * Builds custom PKI public and private key objects for a key pair. It looks up a class registered
 * in the static crypto configuration under the HSM type and the custom algorithm name,
 * instantiates that class reflectively and initialises it with the key pair contents. Subclasses
 * supply the standard private and public key implementations through the two abstract getters.
 * Only hardware key pair contents are handled; any other contents raise XSoftwareFailure.
 */
package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.XSoftwareFailure;

public abstract class APkiKeyImplFactory
{
	// *************************************************************************
	// Public methods
	// *************************************************************************
	public abstract IPkiPrivateKeyImpl getIPkiPrivateKeyImpl ()
		throws XCrypto;
	
	public abstract IPkiPublicKeyImpl getIPkiPublicKeyImpl ()
		throws XCrypto;
	
	// *************************************************************************
	public PkiPublicKey getCustomPublicKey (APkiKeyPairContents key_pair_contents, String custom_algorithm_name)
		throws XCrypto
	{
		if (key_pair_contents instanceof PkiHardwareKeyPairContents)
		{
			PkiHardwareKeyPairConfig config = (PkiHardwareKeyPairConfig)key_pair_contents.getConfig ();
			// The lookup uses the pair (HSM type from the config, custom algorithm name). The cast
			// above relies on hardware contents carrying a PkiHardwareKeyPairConfig.
			Class<?> custom_class = CryptoManager.getStaticConfiguration ().getCustomPublicKeyClass (
																					config.getHsmType (),
																					custom_algorithm_name);
			
			// A null class means nothing is registered for this pair, which is reported as a
			// configuration error naming both values.
			if (custom_class == null)
			{
				throw new XCryptoConfigError (
						"A class that implements a custom PKI public key is not configured under " 
						+ "custom algorithm name '" + custom_algorithm_name + "' for use with the " 
						+ "'" + config.getHsmType () + "' HSM."
					);
			}

			PkiPublicKey pki_key = null;
			try
			{
				// newInstance needs an accessible no-argument constructor. Any failure in it, in
				// the cast or in init is wrapped in XCryptoConfigError, with the original
				// exception kept as the cause.
				pki_key = (PkiPublicKey)custom_class.newInstance ();
				pki_key.init (key_pair_contents);
			}
			catch (Exception x)
			{
				XCryptoConfigError ex = new XCryptoConfigError (
						"An exception occurred while instantiating custom class '"
						+ custom_class.getName () + "', which implements a custom PKI "
						+ "public key."
					);
				ex.initCause (x);
				throw ex;
			}
				
			return pki_key;
		}
		else // TODO: support software-based keys too
		{
			throw new XSoftwareFailure ("Software-based key pairs not supported yet.");
		}
	}
	
	// *************************************************************************
	public PkiPrivateKey getCustomPrivateKey (APkiKeyPairContents key_pair_contents, String custom_algorithm_name)
		throws XCrypto
	{
		if (key_pair_contents instanceof PkiHardwareKeyPairContents)
		{
			PkiHardwareKeyPairConfig config = (PkiHardwareKeyPairConfig)key_pair_contents.getConfig ();
			// Same lookup as for public keys, but against the private key class registry; errors
			// are handled the same way.
			Class<?> custom_class = CryptoManager.getStaticConfiguration ().getCustomPrivateKeyClass (
																					config.getHsmType (),
																					custom_algorithm_name);
			
			if (custom_class == null)
			{
				throw new XCryptoConfigError (
						"A class that implements a custom PKI private key is not configured under " 
						+ "custom algorithm name '" + custom_algorithm_name + "' for use with the " 
						+ "'" + config.getHsmType () + "' HSM."
					);
			}

			PkiPrivateKey pki_key = null;
			try
			{
				pki_key = (PkiPrivateKey)custom_class.newInstance ();
				pki_key.init (key_pair_contents);
			}
			catch (Exception x)
			{
				XCryptoConfigError ex = new XCryptoConfigError (
						"An exception occurred while instantiating custom class '"
						+ custom_class.getName () + "', which implements a custom PKI "
						+ "private key."
					);
				ex.initCause (x);
				throw ex;
			}
				
			return pki_key;
		}
		else // TODO: support software-based keys too
		{
			throw new XSoftwareFailure ("Software-based key pairs not supported yet.");
		}
	}
}
