package belvidor.realtime.apps.systeminfo.reportdistribution.crypto;

import java.security.SecureRandom;
import java.util.zip.ZipException;

import de.idyl.winzipaes.impl.AESEncrypter;

/**
 * Encrypts zip entries with WinZip AES, using the IAIK provider.
 */
public class AESEncrypterIAIK extends AAESCryptoIAIK implements AESEncrypter
{
	private static final SecureRandom random = new SecureRandom();
	
	private byte[] salt = null;
	
	/**
	 * Starts the encryption of an entry with a new random salt.
	 * 
	 * @param password The password.
	 * @param key_size The AES key size in bits.
	 */
	public void init(String password, int key_size) throws ZipException
	{
		// The salt is key_size / 16 bytes: 16 for a 256-bit key, 8 for a 128-bit key.
		salt = new byte[key_size / 16];
		random.nextBytes(salt);
		initKeys(password, key_size, salt);
	}
	
	/**
	 * Encrypts the first length bytes of data in place.
	 */
	public void encrypt(byte[] data, int length)
	{
		crypt(data, length);
		// This comes after crypt, so the MAC covers the encrypted bytes, as it does on decryption.
		authenticate(data, length);
	}
	
	public byte[] getSalt()
	{
		return salt;
	}
	
	public byte[] getPwVerification()
	{
		return getPasswordVerifier();
	}
}
