package belvidor.realtime.sdk.crypto;

/**
 * DES base derivation key for DUKPT work. Each operation hands itself and the current connection
 * to the typed impl, which does the actual derivation.
 */
public class DesBdk extends DesKey
{
	/**
	 * Holds the same object given to the DesKey constructor, but typed as IDesBdkImpl so the DUKPT
	 * calls are reachable. The no-argument constructor leaves it null.
	 */
	protected IDesBdkImpl impl;
	
	protected DesBdk ()
	{
		
	}
	
	protected DesBdk (IDesBdkImpl impl) throws XCrypto
	{
		super (impl);
		this.impl = impl;
	}
	
	protected DesBdk (IDesBdkImpl impl, DesKeyContents key_contents) throws XCrypto
	{
		super (impl, key_contents);
		this.impl = impl;
	}

	/**
	 * Get the IPEK length.
	 * 
	 * @return	DesKeyLength.SINGLE when the key type specific info is 0 or 1, DesKeyLength.DOUBLE otherwise
	 */
	public DesKeyLength getIpekLength ()
	{
		// Only 0 and 1 mean single length. Any other value, including 2 or a negative number,
		// gives DOUBLE.
		if (getKeyTypeSpecificInfo() == 1 || getKeyTypeSpecificInfo() == 0)
			return DesKeyLength.SINGLE;
		else
			return DesKeyLength.DOUBLE;
	}
	
	/**
	 * Translate DUKPT PIN block from BDK to dst kwp. <p>
	 * The IPEK is derived from the BDK within this method.
	 * 
	 * @param key_serial_nr	IKSN - Key Serial Number
	 * @param encrypted_pin	PIN encrypted under derivation of BDK (<em>IPEK</em>) 
	 * @param dst_kwp	KWP to encrypt to 
	 * @param pan IN - PAN
	 * @return newly encrypted PIN block 
	 * @throws XCrypto 
	 */
	public String translateDukptPinWithDerivedIpek (String key_serial_nr, String encrypted_pin, DesKwp dst_kwp, String pan) throws XCrypto
	{
		// An empty key gets exactly one reload. If it is still empty, XKeyEmpty is thrown before
		// the destination key or the impl is touched.
		if (isEmpty())
		{
			reload();
			
			if (isEmpty())
				throw new XKeyEmpty (getContents().getName());
		}
		
		// The destination KWP gets the same single reload, and its own name goes into XKeyEmpty so
		// the caller knows which of the two keys is missing.
		if (dst_kwp.isEmpty())
		{
			dst_kwp.reload();
			
			if (dst_kwp.isEmpty()) 
				throw new XKeyEmpty (dst_kwp.getContents().getName());
		}
		
		String pin = null;
		
		try
		{
			try
			{
				pin = impl.translateDukptPinWithDerivedIpek (key_serial_nr, encrypted_pin, dst_kwp, pan, this, getConnection());
			}
			catch (XPossibleKeySyncError e1)
			{
				// Refreshes both keys' contents before the single retry. The destination key is
				// re-read first, then this BDK, so the retry sees current values for both.
				dst_kwp.getContents().retrieve (dst_kwp.getName()); // make sure we have the latest							
				this.getContents().retrieve (this.getName());	// re-get the key since we may have been hit by sync error
				
				// try one more time
				try
				{
					// Only one retry is made. A second XPossibleKeySyncError is not retried again
					// but turned into its cause.
					pin = impl.translateDukptPinWithDerivedIpek (key_serial_nr, encrypted_pin, dst_kwp, pan, this, getConnection());
				} 
				catch (XPossibleKeySyncError e2) 
				{
					// get the cause of the sync error
					XCrypto cause = e2.getException ();
					// When the sync error carries no cause, an invalid PIN block error is reported
					// instead. It is built from this BDK's name and PIN block format.
					if (cause == null)
						cause = new XInvalidPinBlock (getName(), getContents().getPinBlockFormat(), "translate DUKPT PIN with derived IPEK");

					// This throw happens inside the outer try. The outer catch therefore routes it
					// through handleException like any other failure.
					throw cause;										
				}
			}
		}
		catch (Exception e)
		{
			// try to handle the exception first
			handleException (e, "translate DUKPT PIN with derived IPEK");
		}

		// Null unless the impl call returned a value.
		return pin;		
	}
	
	/**
	 * Authenticates MAC for a particular BDK instance.
	 * 
	 * @param key_serial_nr IKSN - Initial Key Serial Number
	 * @param data IN - Data block to authenticate
	 * @return MAC value
	 * @throws XCrypto 
	 */
	public String authenticate (String key_serial_nr, byte[] data) throws XCrypto
	{
		// Reloads once when empty and throws XKeyEmpty if still empty. Unlike the PIN translation,
		// no sync-error retry is made.
		if (isEmpty())
		{
			reload();
			
			if (isEmpty())
				throw new XKeyEmpty (getContents().getName());
		}

		String mac = null;
		
		try
		{
			mac = impl.authenticate (key_serial_nr, data, this, getConnection());
		}
		catch (Exception e)
		{
			// try to handle the exception first
			handleException (e, "authenticate MAC with derived key (Visa DUKPT)");
		}
		
		// Null unless the impl call returned a value.
		return mac;
	}
		
	/**	
	 * Authenticate and decrypt a block of data with the derived key (Visa DUKPT).
	 * 
	 * @param key_serial_nr IKSN - Initialisation Key Serial Number 
	 * @param encrypted_data ED - Encrypted data 
	 * @param init_vector IV - Initialization vector
	 * @param expected_mac IN - The expected MAC 
	 * @param data_for_mac_calculation IN - data used to calculate the mac 
	 * @param encrypt_mode IN - EEncryptionMode 
	 * @return decrypted data 
	 * @throws XCrypto 
	 */
	public byte[] authenticateAndDecrypt (
			String key_serial_nr, 
			byte[] encrypted_data,
			byte[] init_vector, 
			byte[] expected_mac,
			byte[] data_for_mac_calculation,
			EEncryptionMode encrypt_mode) throws XCrypto
	{
		// Same single reload-then-throw check as the other BDK operations.
		if (isEmpty())
		{
			reload();
			
			if (isEmpty())
				throw new XKeyEmpty (getContents().getName());
		}
		
		byte[] message = null;	
		
		try
		{
			message = impl.authenticateAndDecrypt (key_serial_nr, encrypted_data, init_vector, expected_mac, data_for_mac_calculation, encrypt_mode, this, getConnection());
		}
		catch (Exception e)
		{
			// try to handle the exception first
			handleException (e, "Authenticate and decrypt");
		}

		// Null unless the impl call returned a value.
		return message;
	}
	
	/**
	 * Encrypt data block with derived key (Visa DUKPT).
	 * 
	 * @param key_serial_nr IKSN - Initialisation Key Serial Number 
	 * @param data IN - Data block to encrypt 
	 * @param encrypt_mode IN - EEncryptionMode 
	 * @param init_vector IV - Initialization vector
	 * @return encrypted data block 
	 * @throws XCrypto 
	 */
	public byte[] encrypt (String key_serial_nr, byte[] data, EEncryptionMode encrypt_mode, byte[] init_vector) throws XCrypto
	{
		// Same single reload-then-throw check as the other BDK operations.
		if (isEmpty())
		{
			reload();
			
			if (isEmpty()) 
				throw new XKeyEmpty (getContents().getName());
		}
		
		byte[] encrypted_message = null;
		
		try
		{
			encrypted_message = impl.encrypt (key_serial_nr, data, this, encrypt_mode, init_vector, getConnection());
		}
		catch (Exception e)
		{
			// try to handle the exception first
			handleException (e, "encrypt data block with derived key (Visa DUKPT)");			
		}
				
		// Null unless the impl call returned a value.
		return encrypted_message;		
	}
		
	/**
	 * Decrypt data block with derived key (Visa DUKPT).
	 * 
	 * @param key_serial_nr IKSN - Initialisation Key Serial Number 
	 * @param data IN - Data block to decrypt 
	 * @param encrypt_mode IN - EEncryptionMode 
	 * @param init_vector IV - Initialization vector
	 * @return decrypted data block 
	 * @throws XCrypto 
	 */
	public byte[] decrypt (String key_serial_nr, byte[] data, EEncryptionMode encrypt_mode, byte[] init_vector) throws XCrypto
	{
		// Same single reload-then-throw check as the other BDK operations.
		if (isEmpty())
		{
			reload();
			
			if (isEmpty()) 
				throw new XKeyEmpty (getContents().getName());
		}

		byte[] message = null;
		
		try
		{			
			message = impl.decrypt (key_serial_nr, data, this, encrypt_mode, init_vector, getConnection());
		}
		catch (Exception e)
		{
			// try to handle the exception first
			handleException (e, "decrypt data block with derived key (Visa DUKPT)");			
		}		
		
		// Null unless the impl call returned a value.
		return message;
	}
	
	/**
	 * Max data size allowable for enc/dec operation of this key instance on this device.
	 * 
	 * @return maximum data size
	 * @throws XCrypto 
	 */
	public int maxDataSize () throws XCrypto
	{
		// No emptiness check or reload is done here. Any impl exception reaches the caller
		// directly, without handleException.
		return impl.maxDataSize (this, getConnection());
	}
}
