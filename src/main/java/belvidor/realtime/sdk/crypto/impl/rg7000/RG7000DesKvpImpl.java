package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.AKeyContents;
import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyDomain;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyVariant;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.PinBlockFormat;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XKeyDomainError;
import belvidor.realtime.sdk.util.convert.Pack;

public class RG7000DesKvpImpl extends RG7000DesTmkTpkPvkImpl
{
	// Use this value to avoid sending the pin length field in the command message
	public static final int DEFAULT_PIN_LENGTH_INDICATOR = -1;

	public RG7000DesKvpImpl()
	{
		super();
	}


	
	// ----------------------------------------------------	
	//
	//							LOAD
	//	Imports a key value encrypted under its parent key.
	// ----------------------------------------------------
	/**
	 * @param key_under_parent - The key under the parent.
	 * @param check_digits - The expected check_digits.
	 * @param key - The key.
	 * @param connection - The connection.
	 */
	@Override
	public void loadEncrypted(String key_under_parent, String check_digits, DesKey key, ICryptoConnection connection) throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		verifyValueUnderParent(contents, key_under_parent);
		failIfParentIncompatibleWithHsmConfig(contents, "Import/Load Encrypted Value");
		DesKeyContents parent_contents = contents.getParentKeyContents(false);
		StringBuffer	returned_check_digits  = new StringBuffer();
		String  parent_cryptogram = getKeyUnderLmk(parent_contents);
		DesKeyDomain parent_domain = parent_contents.getDomain();
		// do we have a variant
		String atalla_variant = null;
		if(contents.getVariantType() == DesKeyVariant.ATALLA)
		{
			atalla_variant = getAtallaVariant(contents.getType(), contents.getDomain());
		}
		// translate the key to the LMK, a double length key without key scheme is loaded in two halves
		StringBuffer kvp_under_lmk  = new StringBuffer();
		if(contents.getStorageScheme() == NO_KEY_SCHEME)
		{
			if(contents.getLength() == DesKeyLength.SINGLE)
			{
				kvp_under_lmk.append(loadEncryptedUnderZmk(key, key_under_parent, parent_cryptogram, parent_domain, atalla_variant, contents.getVariantType(), returned_check_digits, connection));
			}
			else
			{
				// left key
				VolatileCloneDesKvp			key1 = new VolatileCloneDesKvp(this, key.getName() + "_kvp_part_1", contents, parent_contents);
				// A double-length value without a key scheme is 32 hex digits; each 16-digit half
				// is loaded as its own single-length key, so a shorter value throws
				// StringIndexOutOfBoundsException here.
				String kvp_1_under_parent = key_under_parent.substring(0, 16); // left key
				key1.getContents().setKeyLength(DesKeyLength.SINGLE);
				key1.getContents().setValueUnderParent(kvp_1_under_parent);
				// Both halves share returned_check_digits, so their check digits are appended one
				// after the other into a single string that is then compared against the expected
				// check digits.
				String kvp_1_under_lmk = loadEncryptedUnderZmk(key1, kvp_1_under_parent, parent_cryptogram, parent_domain, atalla_variant, contents.getVariantType(), returned_check_digits, connection);
				kvp_under_lmk.append(kvp_1_under_lmk);

				// right key
				VolatileCloneDesKvp			key2 = new VolatileCloneDesKvp(this, key.getName() + "_kvp_part_2", contents, parent_contents);
				String kvp_2_under_parent = key_under_parent.substring(16);  // right key
				key2.getContents().setKeyLength(DesKeyLength.SINGLE);
				key2.getContents().setValueUnderParent(kvp_2_under_parent);
				String kvp_2_under_lmk = loadEncryptedUnderZmk(key2, kvp_2_under_parent, parent_cryptogram, parent_domain, atalla_variant, contents.getVariantType(), returned_check_digits, connection);
				kvp_under_lmk.append(kvp_2_under_lmk);
			}
		}
		else // we give key type as indicator of zmk scheme
		{
			// With a key scheme the value goes in whole, and the scheme indicator in front of it
			// tells the HSM the length instead of splitting the value.
			String kvp_under_parent = prependKeySchemeZmkIndicator(key_under_parent,  contents);
			kvp_under_lmk.append(loadEncryptedUnderZmk(key,  kvp_under_parent, parent_cryptogram, parent_domain, atalla_variant, contents.getVariantType(), returned_check_digits, connection));
		}
		// ensure returned check_digits match
		verifyCheckDigits(check_digits, returned_check_digits.toString(), contents.getName());

		// set this keys kvp under ksk of key contents
		contents.setValueUnderKsk(kvp_under_lmk.toString());
		// These are set only after verifyCheckDigits returns, so a mismatch leaves the stored
		// contents unchanged.
		contents.setValueUnderParent(key_under_parent);
		contents.setCheckDigits(returned_check_digits.toString());
	}




	// ----------------------------------------------------	
	//
	//							GENERATE
	// ----------------------------------------------------
	/**
	 * @param key - The key.
	 * @param connection - The connection.
	 */
	@Override
	public void generate(DesKey key, ICryptoConnection connection) throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		failIfParentIncompatibleWithHsmConfig(contents, "Generate random value for key");

		// use single length generate if single length
		if(contents.getLength() != DesKeyLength.DOUBLE)
		{
			super.generate(key, connection);
			return;
		}

		// without key scheme a double length key is generated as two single length halves
		if(contents.getStorageScheme() == NO_KEY_SCHEME)
		{
			StringBuffer kvp_under_lmk =  new StringBuffer(32);
			StringBuffer kvp_under_parent  = new StringBuffer(32);
			StringBuffer check_digits = new StringBuffer(13);
			if(contents.getParentName() != null && contents.getParentKeyContents().getDomain() != DesKeyDomain.ZONE)
			{
				// A non-zone parent takes the TMK path for each half; a key with no parent or a
				// zone parent takes the plain generate path below.
				generateSingleLengthKvpUnderTmk(key, kvp_under_lmk, kvp_under_parent, check_digits, connection);
				// The single space separates the check digits of the two halves, e.g. "1A2B3C
				// 4D5E6F", the same form encryptUnderNewKsk builds.
				check_digits.append(" ");
				generateSingleLengthKvpUnderTmk(key, kvp_under_lmk, kvp_under_parent, check_digits, connection);
			}
			else
			{
				generateSingleLengthKvp(key, kvp_under_lmk, kvp_under_parent, check_digits, connection);
				check_digits.append(" ");
				generateSingleLengthKvp(key, kvp_under_lmk, kvp_under_parent, check_digits, connection);
			}
			// Only the LMK values are kept; kvp_under_parent is filled by both halves but never
			// stored on the contents here.
			contents.setValueUnderKsk(kvp_under_lmk.toString());
			contents.setCheckDigits(check_digits.toString());
		}
		else
		{
			// A double-length key with a key scheme is generated in one command by the superclass.
			super.generate(key, connection);
		}
	}


	/**
	 * Encrypts key under new LMK or KSK of HSM.
	 * 		
	 * @param key The key that we would like to encrypt.
	 * @param crypto_connection A crypto connection to an HSM.
	 */
	@Override
	public void encryptUnderNewKsk(DesKey key, ICryptoConnection crypto_connection) throws XCrypto
	{
		DesKeyContents key_contents = key.getContents();

		// Redirect to superclass for all key lengths other than double length
		if (!DesKeyLength.DOUBLE.equals(key_contents.getLength()))
		{
			super.encryptUnderNewKsk(key, crypto_connection);
			return;
		}

		if(key_contents.getStorageScheme() == NO_KEY_SCHEME)
		{
			String val_under_ksk_double = key_contents.getValueUnderKsk();  // get the key value under ksk
			// The 32-digit LMK value is split into two 16-digit halves and each half is
			// re-encrypted on its own, because without a scheme the HSM only sees single-length
			// keys.
			String val_under_ksk_left = val_under_ksk_double.substring(0, 16);  // left key
			String val_under_ksk_right = val_under_ksk_double.substring(16);	// right key

			// Translate the left part of the key
			DesKey left_key = key.copy("left_" + key.getName(), true);
			DesKeyContents left_key_contents = left_key.getContents();
			left_key_contents.setKeyLength(DesKeyLength.SINGLE);
			left_key_contents.setValueUnderKsk(val_under_ksk_left);

			super.encryptUnderNewKsk(left_key, crypto_connection);

			// Translate the right part of the key
			DesKey right_key = key.copy("right_" + key.getName(), true);
			DesKeyContents right_key_contents = right_key.getContents();
			right_key_contents.setKeyLength(DesKeyLength.SINGLE);
			right_key_contents.setValueUnderKsk(val_under_ksk_right);

			super.encryptUnderNewKsk(right_key, crypto_connection);

			// Assemble result
			String new_val_under_ksk = left_key_contents.getValueUnderKsk() + right_key_contents.getValueUnderKsk();
			String new_check_digits = left_key_contents.getCheckDigits() + " " + right_key_contents.getCheckDigits();

			// The original key is updated only after both halves have been translated, so an
			// exception on the right half leaves it untouched.
			key_contents.setValueUnderKsk(new_val_under_ksk);
			key_contents.setCheckDigits(new_check_digits);
		}
		else
		{
			// now encrypt under KSK or LMK
			super.encryptUnderNewKsk(key, crypto_connection);
		}
	}

	// ----------------------------------------------------
	//							INTERNAL METHODS
	// ----------------------------------------------------

	protected void generateSingleLengthKvp(DesKey key, StringBuffer	out_kvp_under_lmk, StringBuffer	out_kvp_under_zmk,
								StringBuffer	out_check_digits, ICryptoConnection connection) throws XCrypto
	{
		 generateSingleLengthKvpUnderParent( key,   out_kvp_under_lmk,   out_kvp_under_zmk,  out_check_digits, connection);
	}

	protected void generateSingleLengthKvpUnderTmk(DesKey key, StringBuffer	out_kvp_under_lmk, StringBuffer	out_kvp_under_tmk, StringBuffer	out_check_digits, ICryptoConnection connection) throws XCrypto
	{
		/*
		 * In RG7000 compatibility mode without key type 002 separation the key
		 * is generated with the HC command under the parent key.
		 */
		if (!RG7000DesKeyImpl.enforceKeyType002Separation() && RG7000DesKeyImpl.isUsingRg7000CompatibilityMode())
		{
			DesKeyContents contents = key.getContents();
			DesKeyContents parent_contents = contents.getParentKeyContents(false);
			// The parent cryptogram needs its LMK scheme indicator in front, because the HC field
			// expects it.
			String current_key = prependKeySchemeLmkIndicator(parent_contents.getValueUnderKsk(), parent_contents.getLength());

			// build request
			RG7000Request	req = new RG7000Request();
			req.putField(FieldName.COMMAND_CODE, CommandCode.HC_GENERATE_TMK_TPK_PVK);
			req.putField(FieldName.CURRENT_TMK_TPK_PVK, current_key);

			// generate it
			RG7000Response	rsp = sendAndReceive(key, req, connection);
			processResponseAndErrorCode(req, rsp, contents);

			// set key contents
			String value_under_lmk = rsp.getField(FieldName.NEW_KEY_UNDER_LMK);
			String value_under_tmk = rsp.getField(FieldName.NEW_KEY_UNDER_THE_CURRENT_KEY);
			// The scheme indicators are removed so that each half appends exactly its bare 16
			// digits to the shared buffers.
			out_kvp_under_tmk.append(removeKeySchemeIndicator(value_under_tmk));
			out_kvp_under_lmk.append(removeKeySchemeIndicator(value_under_lmk));
			// HC returns no check value, so check digits are computed from the new LMK value in a
			// separate request.
			String checkdigits = this.generateCheckDigitsForSingleLengthKey(value_under_lmk, key, connection);
			out_check_digits.append(checkdigits);
		}
		else
		{ 
			 generateSingleLengthKvpUnderParent( key, out_kvp_under_lmk,   out_kvp_under_tmk,  out_check_digits, connection);
		}
	}


	/** 
	 * Returns this key's value encrypted under the LMK
	 * @return The cryptogram
	 */	
	@Override
	protected String getKeyUnderLmk(DesKey key) throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		// A double key without a scheme is kept as two single halves side by side, so the raw
		// stored value is the LMK cryptogram with no indicator.
		if(DesKeyLength.DOUBLE.equals(contents.getLength()) && contents.getStorageScheme() == NO_KEY_SCHEME)
		{
			return contents.getValueUnderKsk();
		}
		return super.getKeyUnderLmk(key);
	}

	/** 
	 * Returns the key Atalla variant 
	 * @param contents - the key contents
	 * @return variant
	 */	
	 @Override
	 protected String getAtallaVariant(DesKeyContents contents)
	 {
		 return "4";
	 }





	@Override
	protected String getRG7000KeyType(DesKey key) throws XCrypto
	{
		 return "002";
	}

	// ----------------------------------------------------
	//							INTERNAL METHODS
	// ----------------------------------------------------


	private void generateSingleLengthKvpUnderParent(DesKey key, StringBuffer out_kvp_under_lmk, StringBuffer out_kvp_under_parent , StringBuffer out_check_digits , ICryptoConnection connection) throws XCrypto
	{
		// setup fields to fill depending on type of generation
		// Create the generate random key command message
		DesKeyContents contents = key.getContents();
		// Mode 0 generates under the LMK only; mode 1 also returns the key under the parent and
		// needs the parent fields below.
		String mode = "0";
		DesKeyContents parent_contents = null;
		String parent_under_lmk = null;
		if(contents.getParentName() != null)
		{	
			mode  = "1";
			parent_contents = contents.getParentKeyContents(false);
			parent_under_lmk = getKeyUnderLmk(parent_contents);
			failIfKekNotSupported(parent_contents, CommandCode.A0_GENERATE_KEY.value,"Generate random value for key");
		}

		// translate key type
		String key_type = getRG7000KeyType(key);
	
		// build request
		RG7000Request	req = new RG7000Request(CommandCode.A0_GENERATE_KEY);
		req.putField(FieldName.MODE, mode);
		req.putField(FieldName.KEY_TYPE, key_type);
		// Each call makes a single-length key, so the LMK and parent schemes are always single
		// ANSI, even when the stored key is double.
		req.putField(FieldName.KEY_SCHEME_LMK, KeyScheme.ANSI_SINGLE);
		if(mode.equals("1"))
		{
			if(parent_contents.getDomain() == DesKeyDomain.TERMINAL)
			{
				// A terminal parent is marked with the delimiter and the ZMK/TMK flag set to 1; a
				// zone parent sends neither field.
				req.putField(FieldName.DELIMITER, ";");
				req.putField(FieldName.ZMK_TMK_FLAG, "1");
			}
			req.putField(FieldName.ZMK, parent_under_lmk);
			req.putField(FieldName.KEY_SCHEME_ZMK, KeyScheme.ANSI_SINGLE);
			req.setAtallaVariant(contents, getAtallaVariant(contents));
		}

		// generate it
		RG7000Response	rsp = sendAndReceive(key, req, connection);
		processResponseAndErrorCode(req, rsp, contents);

		// set key contents
		out_kvp_under_lmk.append(rsp.getField(FieldName.KEY_UNDER_LMK));
		out_kvp_under_parent.append(rsp.getField(FieldName.KEY_UNDER_ZMK));
		out_check_digits.append(rsp.getField(FieldName.KEY_CHECK_VALUE));
	}


	protected String decryptPin(DesKey kwp, String encrypted_pin, String formatted_pan,ICryptoConnection connection) throws XCrypto
	{
		DesKeyContents contents = kwp.getContents();

		/*
		 * NG. Decrypt a PIN encrypted under the LMK
		 */
		RG7000Request	req = new RG7000Request(CommandCode.NG_DECRYPT_ENCRYPTED_PIN);
		req.putField(FieldName.ACCOUNT_NUMBER, formatted_pan);
		req.putField(FieldName.PIN, encrypted_pin);

		if (contents.getStorageScheme() == USE_TKB_FORMAT)
		{
			// The LMK id delimiter and identifier are only sent when we use Thales Key block,
			// otherwise nothing is sent.
			req.putField(FieldName.LMK_ID_DELIMITER, "%");
			// The LMK id is padded on the left to two digits, e.g. 1 becomes "01".
			req.putField(FieldName.LMK_IDENTIFIER, Pack.resize(String.valueOf(RG7000Msg.getThalesKeyBlockLmkId()), 2, '0', false));
		}

		// create the response.
		RG7000Response	rsp = sendAndReceive(kwp, req, connection);
		processResponseAndErrorCode(req, rsp);
		String pin = rsp.getField(FieldName.CLEAR_PIN);
		// only return up to the 'F' pad character
		int idx = pin.indexOf('F');
		// Without an 'F' pad the whole clear PIN is returned; e.g. "1234FFFF" returns "1234".
		if(idx < 0)
		{
			return pin;
		}
		return pin.substring(0, idx);
	}



	/**
	 * Generates a random pin.
	 *
	 * @param formatted_pan - The formatted pan.
	 * @param pin_length - The pin length, or -1 to not send the pin length field.
	 * @param key - The sdk key.
	 * @param connection - The hsm connection.
	 */
	protected String generateRandomPin(String formatted_pan, int pin_length, DesKey key,  ICryptoConnection connection) throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		// Pack.resize pads on the left to two digits, e.g. 4 becomes "04".
		String length = java.lang.Integer.toString(pin_length);
		length = Pack.resize(length, 2,  '0', false);

		// GEN PIN
		RG7000Request	req = new RG7000Request(CommandCode.JA_GENERATE_RANDOM_PIN);
		req.putField(FieldName.ACCOUNT_NUMBER, formatted_pan);
		// DEFAULT_PIN_LENGTH_INDICATOR (-1) leaves the length field out of the request entirely.
		if(pin_length!=-1)
			req.putField(FieldName.PIN_LENGTH, length);


		if (contents.getStorageScheme() == USE_TKB_FORMAT)
		{
			// The LMK id delimiter and identifier are only sent when we use Thales Key block
			req.putField(FieldName.LMK_ID_DELIMITER, "%");
			req.putField(FieldName.LMK_IDENTIFIER, Pack.resize(String.valueOf(RG7000Msg.getThalesKeyBlockLmkId()), 2,  '0', false));
		}

		// Send request and receive response
		RG7000Response	rsp = sendAndReceive(key, req, connection);
		processResponseAndErrorCode(req, rsp, contents);

		// return recovered value
		return rsp.getField(FieldName.PIN);
	}

	/**
	 * Translates a pin block encrypted under a zone or terminal pin key to the LMK.
	 */
	protected String translatePinToLmk(String encrypted_pin_block, String pan, DesKey kwp,  ICryptoConnection connection) throws XCrypto
	{
		DesKeyContents kwp_contents = kwp.getContents();
		verifyDesKeyContents(kwp_contents);

		PinBlockFormat pin_block_format = kwp_contents.getPinBlockFormat();
		String rg7000_pin_block_format = getRG7000PinBlockFormat(pin_block_format);

		String kwp_under_lmk = getKeyUnderLmk(kwp_contents);
		String formatted_pan = formatPan(pan, pin_block_format);


		// Request
		RG7000Request	req = new RG7000Request(CommandCode.JE_TRANSLATE_PIN_FROM_ZPK_LMK);
		FieldName		source = FieldName.SOURCE_ZPK;
		// A terminal key switches the request from JE to JC and its source field from ZPK to TPK;
		// every other domain uses JE.
		if( kwp_contents.getDomain() == DesKeyDomain.TERMINAL)
		{
			req = new RG7000Request(CommandCode.JC_TRANSLATE_PIN_FROM_TPK_LMK);
			source = FieldName.SOURCE_TPK;
		}
		req.putField(source, kwp_under_lmk);
		req.putField(FieldName.PIN_BLOCK, encrypted_pin_block);
		req.putField(FieldName.PIN_BLOCK_FORMAT_CODE, rg7000_pin_block_format);
		req.putField(FieldName.ACCOUNT_NUMBER, formatted_pan);

		// Send request and receive response
		RG7000Response	rsp = sendAndReceive(kwp, req, connection);
		processResponseAndErrorCode(req, rsp, kwp_contents);
		return rsp.getField(FieldName.PIN);
	}

	/**
	 * Translates a PIN encrypted under the LMK to a pin block under the ZPK.
	 *
	 * @param encrypted_pin_under_lmk - The PIN encrypted under the LMK.
	 * @param pan - The pan.
	 * @param kwp - The sdk key.
	 * @param connection - The hsm connection.
	 */
	protected String translatePinFromLmkToZpk(String encrypted_pin_under_lmk, String pan, DesKey kwp, ICryptoConnection connection) throws XCrypto
	{
		DesKeyContents kwp_contents = kwp.getContents();
		verifyDesKeyContents(kwp_contents);

		DesKeyDomain kwp_domain = kwp_contents.getDomain();
		// JG only accepts a zone PIN key, so a terminal key is rejected before any request is
		// sent.
		if (kwp_domain == DesKeyDomain.TERMINAL)
		{
			throw new XKeyDomainError(kwp_domain, DesKeyDomain.ZONE);
		}

		PinBlockFormat pin_block_format = kwp_contents.getPinBlockFormat();
		String rg7000_pin_block_format = getRG7000PinBlockFormat(pin_block_format);

		String kwp_under_lmk = getKeyUnderLmk(kwp_contents);
		String formatted_pan = formatPan(pan, pin_block_format);

		// Request
		RG7000Request	req = new RG7000Request(CommandCode.JG_TRANSLATE_PIN_FROM_LMK_ZPK);
		req.putField(FieldName.DESTINATION_ZPK, kwp_under_lmk);
		req.putField(FieldName.PIN_BLOCK_FORMAT_CODE, rg7000_pin_block_format);
		req.putField(FieldName.ACCOUNT_NUMBER, formatted_pan);
		req.putField(FieldName.PIN, encrypted_pin_under_lmk);

		// Send request and receive response
		RG7000Response	rsp = sendAndReceive(kwp, req, connection);
		processResponseAndErrorCode(req, rsp, kwp_contents);
		return rsp.getField(FieldName.PIN_BLOCK);
	}

	protected DesKeyContents partiallyCopyContents(DesKeyContents key_contents) throws XCrypto
	{	
		// Storage scheme, additional data and extended data are not passed to this constructor, so
		// the copy does not carry them.
		DesKeyContents copy_contents = new DesKeyContents( key_contents.getName(), key_contents.getParentName(), key_contents.getValueUnderKsk(), key_contents.getValueUnderParent(), key_contents.getCheckDigits(), key_contents.getCheckValue(), key_contents.getLength(),  key_contents.getType(), key_contents.getParity(), key_contents.getDomain(), key_contents.getPinBlockFormat(), true, key_contents.getHsmType(), key_contents.getVariantType());
		return copy_contents;
	}




	// ----------------------------------------------------
	//							VOLATILE CLONE CLASSES
	// ----------------------------------------------------
    static class VolatileCloneDesKvp extends DesKey
    {
        public VolatileCloneDesKvp(RG7000DesKvpImpl impl, String copyName, DesKeyContents contents, DesKeyContents parent_contents) throws XCrypto
        {
            super(impl,  new VolatileCloneDesKvpContents(copyName, contents, parent_contents));
        }
    }

	
    /**
     * These clone contents hand back their own parent copy from createParentContents, so a half
     * key can find its parent without a lookup by name.
     */
    static class VolatileCloneDesKvpContents extends DesKeyContents
    {
        private VolatileCloneDesKvpContents parent_contents = null;

        public VolatileCloneDesKvpContents(String clone_name, DesKeyContents contents, DesKeyContents parent_contents) throws XCrypto
        {
            super(clone_name, contents.getParentName(), contents.getValueUnderKsk(), 
						contents.getValueUnderParent(), contents.getCheckDigits(), contents.getCheckValue(), contents.getLength(), 
						contents.getType(), contents.getParity(), contents.getDomain(), contents.getPinBlockFormat(), 
						true,contents.getHsmType(), contents.getVariantType(), contents.getStorageScheme(), 
						contents.getCustomClassUniqueName(), contents.getAdditionalData(), contents.getKeyTypeSpecificInfo(), contents.getExtendedData());
    
            if (parent_contents != null)
            {
               // Passing null for the parent's own parent stops the copying after one level.
               this.parent_contents = new VolatileCloneDesKvpContents(parent_contents.getName(), parent_contents, null);

            }
        }
    
        @Override
        public AKeyContents createParentContents(String keyName) throws XCrypto
        {
            return parent_contents;
        }

    }

}
