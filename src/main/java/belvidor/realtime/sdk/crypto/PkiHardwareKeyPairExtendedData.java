package belvidor.realtime.sdk.crypto;

/**
 * The extended data part of a hardware PKI key pair.
 */
public class PkiHardwareKeyPairExtendedData extends belvidor.realtime.sdk.message.bitmap.HashtableMessage
{
	/**
	 * Extended data record types
	 */
	public static class RecordType
	{
		/** The storage scheme of the private key, for example "TKB" for the Thales key block format */
		public static final String PRIVATE_KEY_STORAGE_SCHEME = "PKI:PrivateKeyStorageScheme";

		/** The storage scheme of the public key, for example "TKB" for the Thales key block format */
		public static final String PUBLIC_KEY_STORAGE_SCHEME = "PKI:PublicKeyStorageScheme";
	}

	/**
	 * Get the storage scheme of the private key.
	 * @return the storage scheme, or null if not set
	 */
	public String getPrivateKeyStorageScheme()
	{
		// The RG7000 private key code treats only an exact, case-sensitive "TKB" as the key block
		// format; any other value, or null, means the variant form.
		return get(RecordType.PRIVATE_KEY_STORAGE_SCHEME);
	}

	/**
	 * Set the storage scheme of the private key.
	 * @param storage_scheme - The storage scheme, or null to remove it
	 * @return The old value of the field
	 */
	public String putPrivateKeyStorageScheme(String storage_scheme)
	{
		return put(RecordType.PRIVATE_KEY_STORAGE_SCHEME, storage_scheme);
	}

	/**
	 * Get the storage scheme of the public key.
	 * @return the storage scheme, or null if not set
	 */
	public String getPublicKeyStorageScheme()
	{
		return get(RecordType.PUBLIC_KEY_STORAGE_SCHEME);
	}

	/**
	 * Set the storage scheme of the public key.
	 * @param storage_scheme - The storage scheme, or null to remove it
	 * @return The old value of the field
	 */
	public String putPublicKeyStorageScheme(String storage_scheme)
	{
		return put(RecordType.PUBLIC_KEY_STORAGE_SCHEME, storage_scheme);
	}
}
