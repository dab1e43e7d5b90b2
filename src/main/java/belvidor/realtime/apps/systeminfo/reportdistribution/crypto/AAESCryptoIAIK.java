package belvidor.realtime.apps.systeminfo.reportdistribution.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.zip.ZipException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The WinZip AES (AE-2) cryptography of zip entries, with the cipher and MAC of the IAIK
 * provider (which must be registered, see KeyStoreManager.initialiseDefaultProvider()): the keys
 * are derived from the password and salt with PBKDF2 (HMAC-SHA1, 1000 iterations), the data is
 * encrypted with AES in counter mode (a little-endian counter starting at 1) and authenticated
 * with HMAC-SHA1 over the encrypted data, of which the first 10 bytes are kept.
 */
abstract class AAESCryptoIAIK
{
	private static final String PROVIDER = "IAIK";
	private static final int ITERATION_COUNT = 1000;
	private static final int BLOCK_SIZE = 16;
	private static final int PASSWORD_VERIFIER_LENGTH = 2;
	private static final int AUTHENTICATION_CODE_LENGTH = 10;
	
	private Cipher cipher = null;
	private Mac mac = null;
	private byte[] password_verifier = null;
	
	// counter mode state: the counter block and the key stream block made from it
	private byte[] counter = new byte[BLOCK_SIZE];
	private byte[] key_stream = null;
	/**
	 * Starting at BLOCK_SIZE makes the first byte passed to crypt produce the first key stream
	 * block.
	 */
	private int key_stream_pos = BLOCK_SIZE;
	
	/**
	 * Derives the AES key, the MAC key and the password verifier from the password and salt.
	 * 
	 * @param password The password.
	 * @param key_size The AES key size in bits.
	 * @param salt The salt (key_size / 16 bytes).
	 * @throws ZipException If the keys cannot be derived.
	 */
	protected void initKeys(String password, int key_size, byte[] salt) throws ZipException
	{
		int key_length = key_size / 8;
		try
		{
			SecretKeyFactory key_factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// One derivation gives the AES key, the MAC key and the verifier, in that order; for a
			// 256-bit key that is 32 + 32 + 2 = 66 bytes.
			byte[] key_data = key_factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt,
					ITERATION_COUNT, (2 * key_length + PASSWORD_VERIFIER_LENGTH) * 8)).getEncoded();
			
			// ECB over single counter blocks builds the counter mode by hand; with NoPadding each
			// 16-byte update yields one 16-byte block.
			cipher = Cipher.getInstance("AES256/ECB/NoPadding", PROVIDER);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key_data, 0, key_length, "AES"));
			
			mac = Mac.getInstance("HMAC/SHA", PROVIDER);
			mac.init(new SecretKeySpec(key_data, key_length, key_length, "HmacSHA1"));
			
			password_verifier = Arrays.copyOfRange(key_data, 2 * key_length,
					2 * key_length + PASSWORD_VERIFIER_LENGTH);
		}
		catch (GeneralSecurityException e)
		{
			ZipException ze = new ZipException("Failed to derive the WinZip AES keys: " + e.getMessage());
			ze.initCause(e);
			throw ze;
		}
		
		// This runs after the keys are set, so a reused instance starts each entry afresh; the
		// first block then encrypts counter value 1.
		Arrays.fill(counter, (byte) 0);
		key_stream_pos = BLOCK_SIZE;
	}
	
	/**
	 * Encrypts or decrypts (the same in counter mode) the first length bytes of data in place.
	 */
	protected void crypt(byte[] data, int length)
	{
		for (int i = 0; i < length; i++)
		{
			if (key_stream_pos == BLOCK_SIZE)
			{
				// increment the little-endian counter and encrypt it into the next key stream block
				for (int j = 0; j < BLOCK_SIZE; j++)
				{
					// The carry moves into the next, more significant byte only when this one
					// wrapped to 0 (0xFF + 1 = 0x00).
					if (++counter[j] != 0)
					{
						break;
					}
				}
				key_stream = cipher.update(counter);
				key_stream_pos = 0;
			}
			data[i] ^= key_stream[key_stream_pos++];
		}
	}
	
	/**
	 * Adds the first length bytes of encrypted data to the authentication code.
	 */
	protected void authenticate(byte[] data, int length)
	{
		mac.update(data, 0, length);
	}
	
	protected byte[] getPasswordVerifier()
	{
		return password_verifier;
	}
	
	/**
	 * @return The authentication code of all the encrypted data.
	 */
	public byte[] getFinalAuthentication()
	{
		// doFinal also resets the MAC, so a second call covers only the data added since the
		// first.
		return Arrays.copyOf(mac.doFinal(), AUTHENTICATION_CODE_LENGTH);
	}
}
