package belvidor.realtime.sdk.jdbc;

import iaik.security.cipher.DESParameterSpec;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;

import belvidor.realtime.sdk.jndi.IEncryptionProvider;
import belvidor.realtime.sdk.jndi.XEncryptionProviderError;
import belvidor.realtime.sdk.security.KeyStoreManager;

/**
 	* A default provider for the encryption of the data source bindings
 	* file. This provider uses the IAIK JCE and the data source bindings
 	* key held in the bindings key store.<P>
 	* 
 	*/
public class DataSourceBindingsEncryptionProvider implements IEncryptionProvider
{
	private 	AlgorithmParameters		alg_params = null;						
	private 	Cipher					encryption_cipher = null;				
	private 	Cipher					decryption_cipher = null;				
	private		byte[]					initialization_vector					
											= { 0 , 0, 0, 0, 0, 0, 0, 0 };	
	private		KeyStore				key_store = null;						

	/**
	 *  Alias of the data source bindings key in the key store.
	 *
	 *  @deprecated
	 */
	@Deprecated
	public static final String KEY_ALIAS							
		= "BelvidorDataSourceBindingsKey";

	/**
	 	* Constructs the encryption cipher.
	 	* 
	 	* @throws Exception if an exception occurs while constructing encryption cipher.
	 	*/
    public DataSourceBindingsEncryptionProvider()  throws Exception
    {    	
    	// add the IAIK provider as a security provider
		KeyStoreManager.initialiseDefaultProvider();

    	// create the encryption ciphers

    	encryption_cipher = Cipher.getInstance
    		("DESede/ECB/NoPadding", "IAIK");
    	// Encryption and decryption use separate cipher objects and both are re-initialised on
    	// every call. NoPadding requires the input to be a multiple of the block size, which is
    	// why alignData is called.
    	decryption_cipher = Cipher.getInstance
    		("DESede/ECB/NoPadding", "IAIK");
		
		// initialise the algorithm parameters
    	// we do not care about the contents of the IV
    	
		alg_params = AlgorithmParameters.getInstance("DESede", "IAIK");
		alg_params.init(new DESParameterSpec(null, null, 
			initialization_vector));

    } // ctor
    
	/**
		* Encrypts the clear data.
		* 
		* @param clear_data Data to be encrypted.
		* 
		* @return The encrypted data.
		* 
		* @throws belvidor.realtime.sdk.jndi.XEncryptionProviderError
		*            if a problem occurred reading the key store.
		*/
    public byte[] encrypt(byte[] clear_data) throws XEncryptionProviderError
    {
    	try
    	{
    		// initialise the key store file
    		
			loadKeyStore();
			
			// The key store has just been reloaded from disk, so a key replaced in the file is
			// used on the next call. A missing alias gives null, not an exception.
			Key key = getKey();
			if (key == null)
			{
		
				throw new XEncryptionProviderError(
					"Data source bindings file encryption key does not exist " +
					"in the keystore.");
			}
			
			
			// Empty input is rejected, but only after the key check, so a missing key is reported
			// first.
			if (clear_data == null || clear_data.length == 0)
			{			
				throw new XEncryptionProviderError(
					"No data was provided for the Data source bindings file! " +
					"Null data or data of length zero was passed to the " +
					"encrypt function.");
			}
		
			// initialise the cipher using the key from the key store
		    // file, and our alg params
		    	
			SecureRandom secure_random = new SecureRandom();
			encryption_cipher.init
				(Cipher.ENCRYPT_MODE, key, alg_params, secure_random);
			
			// align the clear data to be encrypted to a block size
			// (we don't want padding)
			
            byte[] aligned_clear_data 
            	= alignData(clear_data, encryption_cipher.getBlockSize());
            
            // encrypt the data
            
            byte[] cipher_text = encryption_cipher.update(aligned_clear_data);
            
            // prepare the length of the clear data to be prepended to the encrypted data
            // so we can trim the decrypted data afterwards
            // the length is prepended with its length (as it is resized to have min
            // length 2 with zeros on the left

            // first we convert the length of the clear data into a string
            
            String original_length_str = Integer.toString(clear_data.length);
            
            // then we resize the length to a min of 2 length, prefixing it with
            // zeros 
            
            String length_of_original_length_str = 
				belvidor.realtime.sdk.util.convert.Pack.resize(
					Integer.toString(original_length_str.length()), 2, '0', false);
            
            // stream to hold encrypted data to be stored in the file.
            // it will contain the lenght of the length, followd by the
            // length itself, followed by the cipher text
            
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
			// Output layout is two digits giving the width of the length field, then the clear
			// length in decimal, then the cipher text. For 21 clear bytes it is "02", "21" and 24
			// cipher bytes. decrypt parses this back through Transform.getString, so both layouts
			// must change together.
			bos.write(belvidor.realtime.sdk.util.convert.Transform.getData(
				length_of_original_length_str));
			bos.write(belvidor.realtime.sdk.util.convert.Transform.getData(
				original_length_str));
            bos.write(cipher_text);

			// return the cipher text			
			
			return bos.toByteArray();
    	}
    	catch (Exception e)
    	{
    		throw new XEncryptionProviderError(
				"Unexpected exception while encrypting data", e);
    	}
    	
    } // encrypt
        
	/**
		* Decrypts the encrypted data.
		* 
		* @param encrypted_data Data to be decrypted.
		* 
		* @return The decrypted data.
		* 
		* @throws belvidor.realtime.sdk.jndi.XEncryptionProviderError
		*            if a problem occurred accessing the decryption key.
		*/
    public byte[] decrypt(byte[] encrypted_data) throws XEncryptionProviderError
    {
    	try
    	{
    		// initialise the key store file
    		
			loadKeyStore();
			
			Key key = getKey();
			
			// if the key has not been created we cannot decrypt
			
			if (key == null)
			{		
				throw new XEncryptionProviderError(
					"Data source bindings file encryption key does not exist " +
					"in the keystore.");
			}
			
			if (encrypted_data == null || encrypted_data.length == 0)
			{			
				throw new XEncryptionProviderError(
					"Data source bindings file exists but contains no data. " +
					"Null data or data of length zero was passed to the " +
					"decrypt function.");
			}
    		
    		// the length of the length string is prepended to the
    		// real length of the clear data at the beginning of the encrypted
    		// data.
    		
			String data_str = belvidor.realtime.sdk.util.convert.Transform.getString(
				encrypted_data);
    		// The width field is always two characters because Pack.resize pads it to at least
    		// two. For "0221...", the width is 2, the clear length is 21, and the cipher text
    		// starts at offset 4.
    		int length_of_original_length = Integer.parseInt(data_str.substring(0, 2));
    		
    		// the real length of the clear data of the prepended at the beginning
    		// of the encrpyted data following the length of the length itself.
    		
			int original_length = Integer.parseInt(data_str.substring(
				2, 2 + length_of_original_length));

			// the encrypted data is the whole lot, except the parts of the prepended
			// information.    		
    		
			String cipher_text = data_str.substring(2 + length_of_original_length);

			// initialise the cipher using the key from the key store
		    // file, and our alg params
			
			SecureRandom secure_random = new SecureRandom();
			// The cipher is re-initialised with the freshly loaded key on every call, so no state
			// carries over from an earlier decrypt.
			decryption_cipher.init
				(Cipher.DECRYPT_MODE, key, alg_params, secure_random);
			
			// align the encrypted data to be decrypted to a block size
			// (we don't want padding)
			
            byte[] aligned_clear_data 
            	= alignData(
					belvidor.realtime.sdk.util.convert.Transform.getData(
						cipher_text), 
					decryption_cipher.getBlockSize());
            
            // decrypt the data
            
            byte[] decrypted_cipher_text 
				= decryption_cipher.update(aligned_clear_data);
            
            // as we use the IAIK API to encrypt without padding,
            // we trim the decrypted data so that it is as
            // long as it was before we encrypted
            
            byte[] result = new byte[original_length];                        
            // Decrypted output is block aligned, so it can be up to blocksize-1 bytes longer than
            // the clear data; for 21 bytes with 8-byte blocks, 24 are decrypted and 21 are kept. A
            // recorded length larger than the decrypted data makes arraycopy throw.
            System.arraycopy(decrypted_cipher_text, 0, result, 0,
            	original_length);
    		
    		return result;

    	}
    	catch (Exception e)
    	{
    		// Any failure, including a header that does not parse, reaches the caller as this
    		// single error with the cause attached.
    		throw new XEncryptionProviderError(
				"Unexpected exception while decrypting data", e);
    	}
    	
    } // decrypt

    /**
		* Extends the length of the clear data to be a multiple of the cipher block size.
		* 
		* @param clear_data 	Data to be aligned.
		* @param block_size 	The encryption cipher block size.
		* 
		* @return a byte array containing the aligned data.
		*/ 
	private byte[] alignData(byte[] clear_data, int block_size)
	{
        // For example, 21 bytes with block size 8 gives 21 + 8 - 5 = 24, while 16 bytes stays 16.
        // Zero length would stay 0, but both callers reject empty input first.
        int desired_size = clear_data.length;
        
    	if ((clear_data.length % block_size) != 0)
    	{
    		desired_size = (clear_data.length + block_size
	    		- (clear_data.length % (block_size)));
    	}
    	
    	// Fill bytes are 0x00. decrypt trims by the recorded length, not by looking for these
    	// bytes, so clear data that ends in zeros is kept intact.
    	return belvidor.realtime.sdk.util.convert.Pack.resizeData(
			clear_data, desired_size, (byte)0x00, true);
	}

	/**
		* Loads the key store file.
		* 
		* @throws Exception if an exception occurs while loading key store. 
		*/
	private void loadKeyStore() throws Exception
	{
		// initialise the key store, by reading the bindings key store file from disk
		
		key_store = java.security.KeyStore.getInstance(
			"IAIKKeyStore", "IAIK");

		// The path and password are taken from KeyStoreManager on every load. A missing file
		// throws here and the caller rewraps the exception.
		java.io.FileInputStream bindings_key_stream =
			new java.io.FileInputStream(
			KeyStoreManager.getBindingsKeyStorePathAndName());

		// load in the key store		

		key_store.load(bindings_key_stream, KeyStoreManager.getBindingsKeyStorePassword());		
		bindings_key_stream.close();

	} // loadKeyStore

	/**
		* Gets the encryption key from the key store.
		* 
		* @return The encryption key from the key store.
		* 
		* @throws XEncryptionProviderError if an exception occurs while retrieving encryption key. 
		*/    
	private Key getKey()
		throws XEncryptionProviderError
	{
		// attempt to obtain the key from the bindings key store
		// if the alias does not exist, a null key is returned
		
		Key key = null;
		
		try
		{		
			// The alias is the same string as the deprecated KEY_ALIAS, and the key password is
			// the key store password.
			key = key_store.getKey(
				"BelvidorDataSourceBindingsKey", 
				KeyStoreManager.getBindingsKeyStorePassword()); 
		}
		catch (Exception e)
		{
			throw new XEncryptionProviderError(
				"Error occurred while attempting to retrieve data source " +
				"bindings file encryption key.", e);
		}
				
		// Null when the alias is absent; both callers test for this and report a missing key.
		return key;		
		
	} // getKey
	
} // Class DataSourceBindingsEncryptionProvider
