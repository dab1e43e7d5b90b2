package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyDomain;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKekImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Class to wrap around the KEK commands of the RG7000
 */
public class RG7000DesKekImpl extends RG7000DesTmkTpkPvkImpl implements IDesKekImpl
{
	@Override
	public void loadEncrypted(final String key_under_parent, final String check_digits, final DesKey key, final ICryptoConnection connection) throws XCrypto
	{
		// Every key, terminal or zone, is first checked against the value given under its parent
		// before either import path runs.
		DesKeyContents contents = key.getContents();
		verifyValueUnderParent(contents, key_under_parent);
		
		
		// Terminal keys keep the inherited import unless they travel as key blocks; zone keys and
		// key-block terminal keys are imported as a ZMK.
		if (contents.getDomain() == DesKeyDomain.TERMINAL && !contents.shouldExportAndImportKeysUsingKeyblocks())
		{
			super.loadEncrypted(key_under_parent, check_digits, key, connection);
		}
		else
		{
			//import as a ZMK
			loadEncryptedZmk(key_under_parent, check_digits, key, connection);
		}
	}
		
	/**
	 * Imports a key encrypted under its parent as a ZMK with the BY command and stores the
	 * returned LMK form, the value under parent and the HSM check digits on the contents.
	 */
	protected void loadEncryptedZmk(final String key_under_parent, final String check_digits, final DesKey key, final ICryptoConnection connection) throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		verifyDesKeyContents(contents);
		failIfTransportFormatNotSupported(contents, "Import/Load Encrypted Value");
		failIfParentIncompatibleWithHsmConfig(contents, "Import/Load Encrypted Value");
		failIfKekLengthIsInCompatibleWithHsmConfiguration(contents, "Import/Load Encrypted Value");
		
		// The parent is the ZMK the key arrives under; its LMK form is sent as ZMKI.
		DesKeyContents parent = contents.getParentKeyContents(false);
		
		//check compatibility of the storage schemes
		failIfIncompatibleStorageSchemes(contents, parent, "Import/Load Encrypted Value");

		// Without a key scheme the value goes to the HSM as given; with one it first gets the
		// scheme indicator prepended.
		String key_under_zmk = key_under_parent;
		
		if (contents.getStorageScheme() != NO_KEY_SCHEME)
			key_under_zmk = prependKeySchemeZmkIndicator(key_under_parent, contents);
			
		String zmki = getKeyUnderLmk(parent);

		RG7000Request req = new RG7000Request();
		req.putField(FieldName.COMMAND_CODE, CommandCode.BY_TRANSLATE_ZMK_FROM_ZMK_LMK);	// BY
		
		req.putField(FieldName.ZMKI, zmki);
		req.putField(FieldName.ZMK, key_under_zmk);
		
		req.setAtallaVariant(contents, getAtallaVariant(contents));
		
		//the key scheme fields are only sent when a key scheme is in use
		if (contents.getStorageScheme() != NO_KEY_SCHEME)
		{
			// A key stored as a Thales key block is returned as a key block; otherwise the LMK
			// scheme follows the key length.
			KeyScheme key_scheme_lmk = null;
			if (USE_TKB_FORMAT == contents.getStorageScheme())
				key_scheme_lmk = KeyScheme.THALES_KEY_BLOCK;
			else
				key_scheme_lmk = getKeySchemeLmk(contents.getLength());
			
			//add the KSZMK, the KSLMK and the ";"
			req.putField(FieldName.DELIMITER, ";");
			// The scheme under the ZMK is always sent as "0", whatever the storage scheme.
			req.putField(FieldName.KEY_SCHEME_ZMK, "0");
			req.putField(FieldName.KEY_SCHEME_LMK, key_scheme_lmk);
			
			//use the check digit type 1 (KCV)
			req.putField(FieldName.KEY_CHECK_VALUE_TYPE, "1");
		}
		
		//use the Thales key block format if the key is stored in it
		if (RG7000DesKeyImpl.USE_TKB_FORMAT == contents.getStorageScheme())
		{
			//use the LMK identifier "%xx"
			req.putField(FieldName.LMK_ID_DELIMITER, "%");
			// The LMK identifier is padded to two digits with leading zeros, so an id of 3 is sent
			// as "03".
			req.putField(FieldName.LMK_IDENTIFIER, Pack.resize(String.valueOf(RG7000Msg.getThalesKeyBlockLmkId()), 2, '0', false));
			
			//add the key block fields if keys are exported and imported using key blocks
			if (contents.shouldExportAndImportKeysUsingKeyblocks())
			{
				//use the "#"
				req.putField(FieldName.DELIMITER2, "#");
				// Key usage follows the domain, "52" for zone keys and "51" otherwise.
				req.putField(FieldName.KEY_USAGE, getKeyUsage(key));		
				//no optional data blocks
				req.putField(FieldName.NR_OPTIONAL_BLOCKS, "00");			
			}
		}
		
		RG7000Response rsp =  sendAndReceive(key, req, connection);
		// Errors from the HSM are handled before the check digits or ZMK fields of the response
		// are read.
		processResponseAndErrorCode(req, rsp, contents);
		
		String hsm_check_digits = rsp.getField(FieldName.KEY_CHECK_VALUE);
		// Contents are changed only after the HSM check digits match those supplied, so a mismatch
		// leaves the key as it was.
		verifyCheckDigits(check_digits, hsm_check_digits, contents.getName());
		
		// The stored LMK value has its scheme indicator removed.
		String zmk_under_lmk = removeKeySchemeIndicator(rsp.getField(FieldName.ZMK));
		
		// The value under parent kept is the one supplied, without the scheme indicator added for
		// the request.
		contents.setValueUnderKsk(zmk_under_lmk);
		contents.setValueUnderParent(key_under_parent);
		contents.setCheckDigits(hsm_check_digits);
	}
	
	@Override
	public String exportUnderParent(final DesKey key, final ICryptoConnection connection) throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		failIfParentIncompatibleWithHsmConfig(contents, "Export Under Parent Key");

		// Only terminal keys use the inherited export; all other domains go through the DummyImpl.
		if (contents.getDomain() == DesKeyDomain.TERMINAL)
			return super.exportUnderParent(key, connection);
		else
			return getDummy().exportUnderParent(key, connection);
	}

	@Override
	public void generate(final DesKey key, final ICryptoConnection connection) throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		failIfParentIncompatibleWithHsmConfig(contents, "Generate random value for key");
		
		super.generate(key, connection);
	}
	
	/**
	 * Helper method to get the Atalla Variant for a key
	 * @return the characater that can be passed to the RG7000 as the "Atalla Variant" 
	 */
	@Override
	protected String getAtallaVariant(DesKeyContents contents)
	{
		// Terminal keys use variant "5"; all other domains use "0".
		if (contents.getDomain() == DesKeyDomain.TERMINAL)
			return "5";
		else
			return "0";
	}
	
	/**
	 * Helper method to determine the key type required under LMK for this key
	 * @pre key != null
	 * @post $none
	 * @return the key type e.g. "000" for zone key, "002" for normal key
	 *
	 * @throws XCrypto 
	 */
	@Override
	protected String getRG7000KeyType(DesKey key) throws XCrypto
	{
		if (key.getContents().getDomain() == DesKeyDomain.ZONE)
			return "000";
		else
		{
			// With key type 002 separation enforced, non-zone keys use "80D" in place of "002".
			if (enforceKeyType002Separation())
			{
				return "80D";
			}
			else
				return "002";
		}
	}
	
	/**
	 * Helper method to determine the key usage required under Thales KB
	 * @pre key != null
	 * @post $none
	 * @return the key usage e.g.  "52" for zone key, "51" for normal key
	 * @throws XCrypto 
	 */
	@Override
	protected String getKeyUsage(DesKey key) throws XCrypto
	{
		if (key.getContents().getDomain() == DesKeyDomain.ZONE)
			return "52";
		else	
			return "51";
	}
	
	/**
	 * Lazy instantiation of dummy
	 * @return an instance of the DummyImpl class
	 */
	private synchronized DummyImpl getDummy()
	{
		// Synchronized so that concurrent callers share one DummyImpl.
		if (des_key_impl == null)
			des_key_impl = new DummyImpl();

		return des_key_impl;
	}
		
	/**
	 * Dummy helper class
	 */
	private class DummyImpl extends RG7000DesKeyImpl
	{	
		/**
		 * Copies the outer class's variant, key type and key usage rules so exports through the
		 * plain key implementation still treat the key as a KEK.
		 */
		@Override protected String getAtallaVariant(DesKeyContents contents)
		{
			if (contents.getDomain() == DesKeyDomain.TERMINAL)
				return "5";
			else
				return "0";
		}
		
		@Override protected String getRG7000KeyType(DesKey key) throws XCrypto
		{
			if (key.getContents().getDomain() == DesKeyDomain.ZONE)
				return "000";
			else
			{
				if (enforceKeyType002Separation())
				{
					return "80D";
				}
				else
					return "002";
			}
		}
		
		@Override protected String getKeyUsage(DesKey key) throws XCrypto
		{
			if (key.getContents().getDomain() == DesKeyDomain.ZONE)
				return "52";
			else	
				return "51";
		}
	}
	
	/**
	 * Lazily instantiated DummyImpl used to export non-terminal keys.
	 */
	private DummyImpl des_key_impl;
}
