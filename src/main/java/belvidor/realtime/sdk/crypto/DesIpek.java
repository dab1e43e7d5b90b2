package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * A DUKPT DES IPEK key.
 */
public class DesIpek extends DesKey
{
	protected IDesIpekImpl impl;
		
	protected DesIpek()
	{}
	
	protected DesIpek(IDesIpekImpl impl) throws XCrypto
	{
		super(impl);
		this.impl = impl; // store implementation specific interface
	}

	protected DesIpek(IDesIpekImpl impl, DesKeyContents key_contents) throws XCrypto
	{
		super(impl, key_contents);
		this.impl = impl; // store implementation specific interface
	}

	/**
	 * Derive the IPEK from the BDK and the IKSN. The BDK name and IKSN must be stored in extended data.
	 * @throws XCrypto the operation was not successful
	 */
	public void derive()
		throws XCrypto
	{
		// The BDK name and IKSN are read from extended data, not passed in, so they must be set
		// before derive is called.
		DesKeyExtendedData extended_data = getContents().getExtendedData();

		String bdk_name = extended_data.getBdkName();
		String iksn     = extended_data.getIKSN();
		
		if (bdk_name  == null || bdk_name.equals(""))
			throw(new XInvalidConfigData(getName(), "BdkName", bdk_name));
		if (iksn      == null || iksn.equals(""))
			throw(new XInvalidConfigData(getName(), "IKSN", iksn));
		// An IKSN must be exactly 16 characters; for example a 20-character value is rejected here
		// before the key contents are cleared.
		if (iksn.length() != 16)
			throw (new XInvalidData(getName(), "IKSN", "IKSN has invalid length of (" + iksn.length() + ") expecting 16", "derive an IPEK from a DUKPT master BDK"));

		try
		{
			// clear any value there may be
			getContents().clear();

			// derive this key
			impl.derive(this, getConnection());

			// store the derived key
			update();

		}
		catch(Exception e)
		{
			handleException(e, "derive");
		}
	}

	/**
	 * Exports the key under the provided Public Key.
	 * @param public_key the public key wrapper object containing the key with which to encrypt this key.
	 * @param padding_mode the desired PKCS #1 encryption mode to use.
	 * @return <code>String</code> the encrypted key.
	 * @throws XCrypto the operation was not successful.
	 * @throws XKeyEmpty no key value is available to export
	 */
	public String exportUnderPublicKey(
		PkiPublicKey public_key,
		EPkiPaddingMode padding_mode,
		OAEPaddingConfig oaep_config,
		KeyBlockTemplate key_block
		)
		throws XCrypto
	{
		// Passes no signing key, so the signature in the returned data is not used and only the
		// encrypted key is returned.
		ExportedKeyData export_data = exportUnderPublicKey(public_key,
														   padding_mode,
														   oaep_config,
														   key_block,
														   null,
														   null,
														   null,
														   null);
	
		return export_data.getEncryptedKey();
	}
	
	/**
	 * Wrapper class for exported key data.
	 */
	public class ExportedKeyData
	{
		private String encrypted_key;
		private String signature;

		protected ExportedKeyData()
		{
		}

		public ExportedKeyData(String encrypted_key, String signature)
		{
			this.encrypted_key = encrypted_key;
			this.signature     = signature;
		}

		/**
		 * Gets the encrypted key.
		 * @return the encrypted key.
		 */
		public String getEncryptedKey()
		{
			return encrypted_key;
		}

		/**
		 * Gets the signature of the encrypted key.
		 * @return the signature of the encrypted key.
		 */
		public String getSignature()
		{
			return signature;
		}
	}
	
	public ExportedKeyData exportUnderPublicKey(
		PkiPublicKey		public_key,
		EPkiPaddingMode		padding_mode,
		OAEPaddingConfig	oaep_config,
		KeyBlockTemplate	key_block,
		EPkiSignatureHashAlgo	hash_algo,
		byte []				header_block,
		byte []				footer_block,
		PkiPrivateKey		private_key
	)
	throws XCrypto
	{
		verifyParameterNotNull("exportUnderPublicKey", "public_key",   public_key);
		verifyParameterNotNull("exportUnderPublicKey", "padding_mode", padding_mode);
		verifyParameterNotNull("exportUnderPublicKey", "key_block",    key_block);
		
		// Validation to check if a private key is passed.
		if (private_key != null)
		{
			verifyParameterNotNull("exportUnderPublicKey", "hash_algo", hash_algo);
			switch (hash_algo) {
		    	case MD5:
		    	case SHA_1:
		        case SHA_256:
		            break;
		        default:
		        	throw new XInvalidInput("Unsupported hash algorithm specified. Currently supported algorithms are MD5, SHA_1 and SHA_256");
	        }
		}

		// check for oaep_config if EPkiPaddingMode.OAEP is selected
		if (EPkiPaddingMode.OAEP.equals(padding_mode))
			verifyParameterNotNull("exportUnderPublicKey", "oaep_config",  oaep_config);
		else if (!EPkiPaddingMode.PKCS1_V1_5.equals(padding_mode))
		{
			throw new XInvalidInput ("Unsupported padding mode specified. Currently supported padding modes are PKCS1_V1_5 and OAEP.");
		}

		// make sure the key value to export is known
		if(isEmpty())
		{
			reload();
			if(isEmpty())
				throw new XKeyEmpty(getContents().getName());
		}

		ExportedKeyData value = null;
		try
		{
			value = impl.exportUnderPublicKey(public_key,
										padding_mode,
										oaep_config,
										key_block,
										hash_algo,
										header_block,
										footer_block,
										private_key,
										this,
										getConnection());
		}
		catch (Exception e)
		{
			handleException(e, "exportUnderPublicKey");
		}
		
		// May be null if handleException returns without throwing.
		return value;
	}
}
