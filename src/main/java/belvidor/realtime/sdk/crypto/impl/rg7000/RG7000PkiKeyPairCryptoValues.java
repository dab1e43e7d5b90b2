package belvidor.realtime.sdk.crypto.impl.rg7000;

/**
 * The crypto values of a PKI key pair held by an RG7000 HSM: the private key encrypted under the
 * LMK, and the public key with the MAC that the HSM computed over it. The key pair contents store
 * them as the string of {@link #toMsgString()}.
 */
public class RG7000PkiKeyPairCryptoValues extends belvidor.realtime.sdk.message.bitmap.HashtableMessage
{
	/**
	 * Crypto value record types
	 */
	public static class RecordType
	{
		/** The private key, encrypted under the LMK */
		public static final String PRIVATE_KEY = "RG7000:PrivateKey";

		/** The public key, DER encoded or as a Thales key block */
		public static final String PUBLIC_KEY = "RG7000:PublicKey";

		/** The MAC over the public key (not used with the Thales key block format) */
		public static final String PUBLIC_KEY_MAC = "RG7000:PublicKeyMac";
	}

	/**
	 * Get the private key.
	 * @return the private key, or null if not set
	 */
	public String getPrivateKey()
	{
		return get(RecordType.PRIVATE_KEY);
	}

	/**
	 * Set the private key.
	 * @param private_key - The private key, or null to remove it
	 * @return The old value of the field
	 */
	public String putPrivateKey(String private_key)
	{
		// Storing a new private key leaves the public key and MAC records as they are; the
		// translate methods rely on this to change only the private part.
		return put(RecordType.PRIVATE_KEY, private_key);
	}

	/**
	 * Get the public key.
	 * @return the public key, or null if not set
	 */
	public String getPublicKey()
	{
		return get(RecordType.PUBLIC_KEY);
	}

	/**
	 * Set the public key.
	 * @param public_key - The public key, or null to remove it
	 * @return The old value of the field
	 */
	public String putPublicKey(String public_key)
	{
		return put(RecordType.PUBLIC_KEY, public_key);
	}

	/**
	 * Get the MAC over the public key.
	 * @return the MAC, or null if not set
	 */
	public String getPublicKeyMac()
	{
		return get(RecordType.PUBLIC_KEY_MAC);
	}

	/**
	 * Set the MAC over the public key.
	 * @param public_key_mac - The MAC, or null to remove it
	 * @return The old value of the field
	 */
	public String putPublicKeyMac(String public_key_mac)
	{
		return put(RecordType.PUBLIC_KEY_MAC, public_key_mac);
	}
}
