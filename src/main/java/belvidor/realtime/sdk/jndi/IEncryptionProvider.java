package belvidor.realtime.sdk.jndi;

/**
 * This interface defines the behaviour expected from an EncryptionProvider.
 * Implementers will be used to encrypt and decrypt JNDI bindings stored in the JNDI
 * reference context.
 */
public interface IEncryptionProvider
{
	/**
	 * Encrypt the given plaintext.
	 * @param plaintext the plaintext to encrypt
	 * @return the encrypted text
	 * @throws XEncryptionProviderError if an error occurs during encryption
	 */
	public byte[] encrypt (byte[] plaintext) throws XEncryptionProviderError;

	/**
	 * Decrypt the given encrypted text.
	 * @param encrypted_text the text to decrypt
	 * @return the decrypted text
	 * @throws XEncryptionProviderError if an error occurs during decryption
	 */
	public byte[] decrypt (byte[] encrypted_text) throws XEncryptionProviderError;

}
