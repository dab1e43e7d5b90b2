package belvidor.realtime.apps.systeminfo.reportdistribution.crypto;

import java.util.Arrays;
import java.util.zip.ZipException;

import de.idyl.winzipaes.impl.AESDecrypter;

/**
 * Decrypts WinZip AES encrypted zip entries, using the IAIK provider.
 */
public class AESDecrypterIAIK extends AAESCryptoIAIK implements AESDecrypter
{
	/**
	 * Starts the decryption of an entry.
	 * 
	 * @param password The password.
	 * @param key_size The AES key size in bits.
	 * @param salt The salt stored with the entry.
	 * @param password_verification The password verifier stored with the entry.
	 * @throws ZipException If the password does not match the entry's password verifier.
	 */
	public void init(String password, int key_size, byte[] salt, byte[] password_verification)
	throws ZipException
	{
		initKeys(password, key_size, salt);
		// The verifier is only 2 bytes, so it rejects most wrong passwords but not all of them.
		if (!Arrays.equals(password_verification, getPasswordVerifier()))
		{
			throw new ZipException("The password verification failed.");
		}
	}
	
	/**
	 * Decrypts the first length bytes of data in place.
	 */
	public void decrypt(byte[] data, int length)
	{
		// The MAC covers the encrypted data, so it is updated before the bytes are decrypted in
		// place.
		authenticate(data, length);
		crypt(data, length);
	}
}
