/*
 * Runs base derivation key operations on the HSM: loading a cryptogram sent under a parent key,
 * exporting under the parent, generating, and translating a DUKPT PIN block to a zone PIN key.
 * Each operation first passes validateDesKeyLength, which admits only double-length keys. When the
 * key is stored under a key scheme, load, export and generate defer to the inherited
 * RG7000DesKeyImpl logic. Otherwise they build an RG7000Request, send it through sendAndReceive,
 * check it with processResponseAndErrorCode, then read fields. The overrides near the end feed
 * fixed values into that shared base-class flow, and the remaining DUKPT data operations always
 * throw as unsupported.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyDomain;
import belvidor.realtime.sdk.crypto.DesKeyExtendedData;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.EEncryptionMode;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesBdkImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoConfigError;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XInvalidPinBlock;
import belvidor.realtime.sdk.crypto.XKeyDomainError;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XKeyParityError;
import belvidor.realtime.sdk.crypto.XPinLengthError;
import belvidor.realtime.sdk.crypto.XPossibleKeySyncError;

/**
 * Implementation of belvidor.realtime.sdk.crypto.DesBdk (Base Derivation Key)  
 * for an HSM of type: RG7xxx 
 * This implementation supports double-length BDKs only.
 */
public class RG7000DesBdkImpl extends RG7000DesKeyImpl implements IDesBdkImpl {

	/**
	 * Default KSN descriptor, used when the BDK has none set.
	 */
	private static final String DEFAULT_KSN_DESCRIPTOR_605 = "605";
		
	/*
	 * IDesBdkImpl method implementations
	 */
		
	/** @see belvidor.realtime.sdk.crypto.IDesBdk#loadEncrypted(String, String, DesKey, ICryptoConnection) */
	public void loadEncrypted(String key_under_parent, String check_digits, DesKey key, ICryptoConnection crypto_connection) 
	throws XCrypto {
		
		// The supplied cryptogram must be present and, unless keys travel in key blocks, of the
		// key's configured length before any HSM call is made; it is not compared with the stored
		// value, which a successful load replaces.
		DesKeyContents contents = key.getContents();
		verifyValueUnderParent(contents, key_under_parent);
		
		// Runs before the storage-scheme branch, so a key of any length other than double is
		// rejected on both paths.
		validateDesKeyLength(contents, "load encrypted");
		// Keys stored under a key scheme use the generic import in the superclass; only keys with
		// no scheme take the BDK-specific translate command below.
		if (contents.getStorageScheme() != NO_KEY_SCHEME) {
			super.loadEncrypted(key_under_parent, check_digits, key, crypto_connection);

		} else { 
			
			// No key scheme: translate the BDK from under the ZMK to under the LMK
			String zmk_under_lmk = getKeyUnderLmk(contents.getParentKeyContents(false));
			
			// The ZMK goes into the request in its LMK-encrypted form, obtained through the
			// getKeyUnderLmk override on the parent's contents.
			RG7000Request req = new RG7000Request(CommandCode.DW_TRANSLATE_BDK_FROM_ZMK_LMK);
			req.putField(FieldName.ZMK, zmk_under_lmk);
			req.putField(FieldName.BDK, key_under_parent);
			// The variant comes from this class's getAtallaVariant override, so it is the same for
			// every BDK.
			req.setAtallaVariant(contents, getAtallaVariant(contents));
			
			RG7000Response rsp = sendAndReceive(key, req, crypto_connection);
			// The error code is processed before any response field is read.
			processResponseAndErrorCode(req, rsp, contents);
			
			String hsm_check_digits = rsp.getField(FieldName.KEY_CHECK_VALUE);
			
			// This comparison comes before the three setters, so an exception thrown here leaves
			// the stored contents as they were.
			verifyCheckDigits(check_digits, hsm_check_digits, contents.getName());
			
			// The returned cryptogram has its key scheme indicator removed before storage, so the
			// value kept under the LMK is the bare cryptogram.
			String value_under_lmk = removeKeySchemeIndicator(rsp.getField(FieldName.BDK));
			
			// The key under the parent is the caller's input, while the stored check digits are
			// the HSM's, not the caller's.
			contents.setValueUnderKsk(value_under_lmk);
			contents.setValueUnderParent(key_under_parent);
			contents.setCheckDigits(hsm_check_digits);
		}
	}
	

	/** @see belvidor.realtime.sdk.crypto.IDesBdk#exportUnderParent(DesKey, ICryptoConnection) */
	public String exportUnderParent(DesKey key, ICryptoConnection crypto_connection) throws XCrypto {
	
		DesKeyContents contents = key.getContents();
		validateDesKeyLength(contents, "export under parent");
		
		// The parent's length and domain are checked before the branch, so both export paths
		// reject the same bad parents.
		DesKeyContents parent_contents = contents.getParentKeyContents(false);
	
		if (parent_contents.getLength() != DesKeyLength.DOUBLE && 
		    parent_contents.getLength() != DesKeyLength.TRIPLE) {
			throw new XKeyLengthError(parent_contents.getName(), 
					                  parent_contents.getLength(), 
					                  DesKeyLengthSet.DOUBLE_OR_TRIPLE, 
					                  "export under parent");
		}
		
		// A terminal-domain parent is refused with ZONE as the expected domain.
		if (DesKeyDomain.TERMINAL == parent_contents.getDomain()) {
			String name = parent_contents.getName();
			throw new XKeyDomainError(name, 
					                  DesKeyDomain.TERMINAL,
					                  DesKeyDomain.ZONE,
					                  "Export Under Parent Key");
		}
		

		if (contents.getStorageScheme() != NO_KEY_SCHEME) {
			return super.exportUnderParent(key, crypto_connection);

		} else {
			
			RG7000Request req = new RG7000Request(CommandCode.DY_TRANSLATE_BDK_FROM_LMK_ZMK);
	
			String zmk_under_lmk = getKeyUnderLmk(parent_contents);
			req.putField(FieldName.ZMK, zmk_under_lmk);	

			// The stored LMK value is used directly on this path because the key has no storage
			// scheme.
			String key_under_lmk = contents.getValueUnderKsk();
			req.putField(FieldName.BDK,key_under_lmk);			
			req.setAtallaVariant(contents, getAtallaVariant(contents));
			// The delimiter separates the fixed fields from the trailing scheme and check-value
			// options that follow it.
			req.putField(FieldName.DELIMITER, ";");
			req.putField(FieldName.KEY_SCHEME_ZMK, RG7000DesKeyImpl.getKeySchemeZmk(contents));
			req.putField(FieldName.KEY_SCHEME_LMK, "0");
			req.putField(FieldName.KEY_CHECK_VALUE_TYPE, "1");
		
			
			RG7000Response rsp = sendAndReceive(key, req, crypto_connection);
			processResponseAndErrorCode(req, rsp, contents);
			
			// Export only returns the cryptogram; the key's stored contents are not changed.
			String key_cryptogram_under_zmk = rsp.getField(FieldName.BDK);
			key_cryptogram_under_zmk = removeKeySchemeIndicator(key_cryptogram_under_zmk);
			return key_cryptogram_under_zmk;
		}
	}

	/** @see belvidor.realtime.sdk.crypto.IDesBdk#generate(belvidor.realtime.sdk.crypto.DesKey, belvidor.realtime.sdk.crypto.ICryptoConnection) */
	public void generate(DesKey key, ICryptoConnection crypto_connection) throws XCrypto {
		
		DesKeyContents contents = key.getContents();
		validateDesKeyLength(contents, "generate");
		
		if (contents.getStorageScheme() != NO_KEY_SCHEME) {
			// The terminal-domain check applies only when a parent is named, so a key without a
			// parent goes straight to the superclass.
			if (contents.getParentName() != null &&
			    DesKeyDomain.TERMINAL == contents.getParentKeyContents().getDomain()) {

				String name = contents.getParentKeyContents().getName();
				throw new XKeyDomainError(name, 
						                  DesKeyDomain.TERMINAL, 
						                  DesKeyDomain.ZONE, 
						                  "Generate random value for key");
			}
			
			super.generate(key, crypto_connection);
		} else {
			// The generate command carries no key fields; the HSM returns the new BDK under the
			// LMK.
			RG7000Request req = new RG7000Request(CommandCode.BI_GENERATE_A_BASE_DERIVATION_KEY);
			RG7000Response rsp = sendAndReceive(key, req, crypto_connection);
			processResponseAndErrorCode(req, rsp, contents);
			String key_cryptogram_under_lmk = rsp.getField(FieldName.BDK);
			key_cryptogram_under_lmk = removeKeySchemeIndicator(key_cryptogram_under_lmk);
			contents.setValueUnderKsk(key_cryptogram_under_lmk);
			// A freshly generated key has no cryptogram under a parent, so any earlier value under
			// the parent is cleared.
			contents.setValueUnderParent(null);
		}
		
	}
	
	///////////////////////////////////////////////////////////////////////////
	//  DUKPT
	///////////////////////////////////////////////////////////////////////////

	/** @see belvidor.realtime.sdk.crypto.IDesBdk#translateDukptPinWithDerivedIpek(String, String, DesKey, String, DesKey, ICryptoConnection) */
	
	public String translateDukptPinWithDerivedIpek(String key_serial_nr, String encrypted_pin_block, 
			DesKey kwp, String pan, DesKey bdk, ICryptoConnection crypto_connection) 
	throws XCrypto, XPossibleKeySyncError {
		
		//Keys validation
		DesKeyContents kwp_contents = kwp.getContents();
		DesKeyContents bdk_contents = bdk.getContents();
		// Both keys are checked before any HSM call, and their storage schemes must match.
		verifyDesKeyContents(bdk_contents);
		verifyDesKeyContents(kwp_contents);
		
		String operation = "translate DUKPT PIN with derived IPEK";
		
		validateDesKeyLength(bdk_contents, operation);
		failIfIncompatibleStorageSchemes(kwp_contents, bdk_contents, "Translate Dukpt Pin With Derived Ipek");

		// The destination PIN key must not be in the terminal domain; ZONE is reported as the
		// expected domain.
		if (DesKeyDomain.TERMINAL == kwp_contents.getDomain()) {
			throw new XKeyDomainError(kwp_contents.getName(), kwp_contents.getDomain(), DesKeyDomain.ZONE, operation);
		}	
			
		//Set up request
		String zpk = getKeyUnderLmk(kwp_contents);
		// The descriptor is null when the BDK has no extended data or its extended data has no
		// descriptor; both cases fall back to 605.
		String ksn_descriptor = getKSNDescriptor(bdk_contents);
		//if the ksn_descriptor on the bdk_contents is null (i.e. not set)
		//use the default => 605
		if (ksn_descriptor == null) {
			ksn_descriptor = DEFAULT_KSN_DESCRIPTOR_605;
		}
		
		// The destination format is mapped from the KWP's configured PIN block format to this
		// HSM's code.
		String destination_pin_block_format = 
			getRG7000PinBlockFormat(kwp_contents.getPinBlockFormat());		
		// The PAN is normalised with a '0' filler before it goes into the request.
		pan = formatPan(pan, '0');
				
		RG7000Request req = new RG7000Request(CommandCode.CI_TRANSLATE_PIN_FROM_BDK_ZPK);
		//if the BDK is a LMK-encrypted key
		String key_under_lmk = bdk_contents.getValueUnderKsk();			
		//if the BDK is a KEY SCHEME-encrypted key
		if (bdk_contents.getStorageScheme() != NO_KEY_SCHEME) {
			// A key-scheme BDK is reached through getKeyUnderLmk; without a scheme, the stored LMK
			// value read just above is sent as is.
			key_under_lmk = getKeyUnderLmk(bdk_contents);
		}
		
		req.putField(FieldName.BDK, key_under_lmk);
		req.putField(FieldName.ZPK, zpk);
		
		req.putField(FieldName.KSN_DESCRIPTOR, ksn_descriptor);
		req.putField(FieldName.KEY_SERIAL_NUMBER, key_serial_nr);
		
		req.putField(FieldName.SOURCE_ENCRYPTED_BLOCK, encrypted_pin_block);
		req.putField(FieldName.DESTINATION_PIN_BLOCK_FORMAT, destination_pin_block_format);
		req.putField(FieldName.ACCOUNT_NUMBER, pan);
					
		// The request is sent using the BDK, not the KWP.
		RG7000Response rsp = sendAndReceive(bdk, req, crypto_connection);
		// Parity, invalid-PIN-block and PIN-length errors are rethrown as XPossibleKeySyncError
		// carrying the command and error code; the first two also record the operation name.
		try {
			processResponseAndErrorCode(req, rsp, bdk_contents);			
			return rsp.getField(FieldName.ENCRYPTED_PIN);
		} catch (XKeyParityError x) {
			x.setOperation(operation);
			throw new XPossibleKeySyncError(req.getCommand().toString(), rsp.getErrorCode().toString(), x);
		} catch (XInvalidPinBlock x) {
			x.setOperation(operation);
			throw new XPossibleKeySyncError(req.getCommand().toString(), rsp.getErrorCode().toString(), x);
		} catch (XPinLengthError x) {
			throw new XPossibleKeySyncError(req.getCommand().toString(), rsp.getErrorCode().toString(), x);
		}		
	}
	
	/** @see belvidor.realtime.sdk.crypto.IDesBdk#authenticate(String, byte[], DesKey, ICryptoConnection) */
	public String authenticate(String key_serial_nr, byte[] msg, DesKey bdk, ICryptoConnection crypto_connection) 
	throws XCrypto {
	
		// This operation and the encrypt, decrypt and authenticate-and-decrypt operations below
		// always throw without contacting the HSM.
		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.RACAL, 
										 "Authenticate MAC with single-length derived key (VISA DUKPT)");
	}//authenticate
	
	/** @see belvidor.realtime.sdk.crypto.IDesBdk#authenticateAndDecrypt(String, byte[], byte[], byte[], byte[], EEncryptionMode, DesKey, ICryptoConnection) */
	public byte[] authenticateAndDecrypt(String key_serial_nr, byte[] encrypted_data,  byte[] init_vector, byte[] expected_mac,
							             byte[] data_for_mac_calculation, 
							             EEncryptionMode encrypt_mode, DesKey bdk, ICryptoConnection crypto_connection) 
	throws XCrypto {

		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.RACAL,
										 "Authenticate and decrypt with single-length derived key (VISA DUKPT)");
	}
	
	/** @see belvidor.realtime.sdk.crypto.IDesKey#maxDataSize(DesKey, ICryptoConnection) */
	public int maxDataSize(DesKey bdk, ICryptoConnection crypto_connection) 
	throws XCrypto {
		
		// The data size limit is shared with the KWA implementation rather than computed here.
		return RG7000DesKwaImpl.maxDataSize();
	}
	
	/**
	 * Returns null both when extended data is absent and when the descriptor is unset; the DUKPT
	 * translation treats both as the default.
	 */
	protected String getKSNDescriptor(DesKeyContents key_contents) {
		DesKeyExtendedData extended_data = key_contents.getExtendedData();
		if (extended_data == null) {
			return null;
		}

		String ksn_descriptor = extended_data.getKSNDescriptor();
		return ksn_descriptor;
	}//getKSNDescriptor

	/**
	 * Returns false only for a triple-length key whose type-specific info equals 1; every other
	 * combination is accepted.
	 */
	private boolean isBdkIpekCombinationSupported(
		DesKeyContents des_key_contents) {
		
			if (des_key_contents.getLength() == DesKeyLength.TRIPLE && 			
				des_key_contents.getKeyTypeSpecificInfo() == 1) {
				// A triple-length BDK with a single-length IPEK
				return false;
			}
			
			return true;
	}//isBdkIpekCombinationSupported 	
		
	/**
	 * The length is checked before the combination. For example, a TRIPLE key throws
	 * XKeyLengthError with ONLY_DOUBLE and the message given by the caller.
	 */
	void validateDesKeyLength(DesKeyContents des_key_contents, String message) 
	throws XCrypto {
				
			if (des_key_contents.getLength() != DesKeyLength.DOUBLE) {
				
				throw new XKeyLengthError(des_key_contents.getName(), des_key_contents.getLength(), 
						                  DesKeyLengthSet.ONLY_DOUBLE, message);
			}
			if (!isBdkIpekCombinationSupported(des_key_contents)) {
				throw new XCryptoConfigError("A TRIPLE length BDK with a SINGLE " +
				                             "length IPEK is not supported");
			} 			
	}//validateDesKeyLength

	public byte[] encrypt(String key_serial_nr, byte[] data, DesKey bdk, EEncryptionMode encrypt_mode,
		byte[] init_vector, ICryptoConnection endpoint) throws XCrypto {

		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.RACAL, 
			               	                         "Encrypt data block with single-length derived key (VISA DUKPT)");
	}
	
	public byte[] decrypt(String key_serial_nr, byte[] data, 
						  DesKey bdk, EEncryptionMode encrypt_mode,
			              byte[] init_vector, ICryptoConnection endpoint) throws XCrypto {	
		
		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.RACAL, 
			                                             "Decrypt data block with single-length derived key (VISA DUKPT)");	
	}
	
	////////////////////////////////////////////////////////////////
	//end of implementation of IDesBdk interface//
	////////////////////////////////////////////////////////////////
	
	/**
	 * @see belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKeyImpl#getKeyUnderLmk(DesKey)
	 * Override default behaviour from RG7000DesKeyImpl
	 */
	protected String getKeyUnderLmk(DesKey key) throws XCrypto {	
		
		// A double-length key with no storage scheme returns its stored LMK cryptogram directly;
		// every other key goes through the superclass lookup.
		DesKeyContents contents = key.getContents();
		if (DesKeyLength.DOUBLE.equals(contents.getLength()) && contents.getStorageScheme() == NO_KEY_SCHEME) {
			return contents.getValueUnderKsk();
		}
		return super.getKeyUnderLmk(key);
	}//getKeyUnderLmk

	/** 
	 * @see belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKeyImpl#getAtallaVariant(belvidor.realtime.sdk.crypto.DesKeyContents)
	 * Override default behaviour from RG7000DesKeyImpl
	 */
	protected String getAtallaVariant(DesKeyContents contents) {
		// The same variant is returned for every BDK; the load and export requests pass it to
		// setAtallaVariant.
		return "8";
	}
	
	/**
	 * The same key type code is returned for every BDK, whatever key is passed.
	 */
	protected String getRG7000KeyType(DesKey key) 
	throws XCrypto {

		//BDK keys use KEY TYPE code 009
		return "009";
	}
	
	/**
	 * @see belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKeyImpl#supportsThalesKeyBlocks()
	 * Override default behaviour from RG7000DesKeyImpl
	 */
	public boolean supportsThalesKeyBlocks() {
		// Returning true lets the superclass handle BDKs stored as key blocks.
		return true;
	}
	
	protected String getKeyUsage(DesKey key) throws XCrypto {
		// The same key usage value is returned for every BDK, whatever key is passed.
		return "B0";
	}
	
	static class SourcePINFormat {
		static final String ANSI_X9_8_FORMAT_0 = "01";
	}
}
