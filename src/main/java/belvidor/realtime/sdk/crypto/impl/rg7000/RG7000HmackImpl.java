package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.AKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.GenericKey;
import belvidor.realtime.sdk.crypto.GenericKeyContents;
import belvidor.realtime.sdk.crypto.HmackExtendedDataField;
import belvidor.realtime.sdk.crypto.HmackHashAlgorithm;
import belvidor.realtime.sdk.crypto.HmackTransportFormat;
import belvidor.realtime.sdk.crypto.HmackUsage;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IHmackImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoConfigError;
import belvidor.realtime.sdk.util.convert.Transform;

/**
*	Implementation of HMACK HSM-specific functions
*
*/
public class RG7000HmackImpl
	extends RG7000GenericKeyImpl
	implements IHmackImpl
{
	/**
	 * Key format code sent in every HMAC request; the same value is used for both input and
	 * output, so keys keep one format through translation, export and import.
	 */
	public static final String THALES_HMAC_KEY_FORMAT = "00";

	/**
	 * Ends the key and header fields so the variable-length data or transport fields that follow
	 * can be found.
	 */
	public static final String MESSAGE_DELIMITER = ";";

	/*
	 * 		METHODS
	 */
	/**
	*	Encrypts the supplied key under the new KSK.
	*	<br>
	*	This is only used for HSMs that use KSKs for encryption.
	*
	*	@param	key 				The key to encrypt under the new KSK,
	*	@param	hsm_connection 		The connection to the HSM to encrypt the key.
	*/
	public void encryptUnderNewKsk(	GenericKey key,  ICryptoConnection hsm_connection	)
												throws XCrypto
	{
		AKeyContents cts = key.getContents();
		// get the hmac k under the old lmk
		String hlmk = cts.getValueUnderKsk();

		// Re-encrypts the stored key from the old LMK to the new one; the stored value is replaced
		// only after the HSM reply passes error checking.
		RG7000Request req = new RG7000Request(CommandCode.LY_TRANSLATE_HMAC_FROM_OLD_TO_NEW_LMK);
		req.putField(FieldName.HMAC_KEY_INPUT_FORMAT, THALES_HMAC_KEY_FORMAT);
		req.putField(FieldName.HMAC_KEY_OUTPUT_FORMAT, THALES_HMAC_KEY_FORMAT);
		// The key is stored as hex text but travels to the HSM as raw bytes, so it is converted
		// here and converted back from the reply.
		req.putField(FieldName.HMAC_KEY_UNDER_LMK, Transform.fromHexToBin(hlmk));

		RG7000Response rsp = sendAndReceive(key, req, hsm_connection);
		// Must run before the reply field is read so a failed translation never overwrites the
		// stored key.
		processResponseAndErrorCode(req, rsp, cts);

		String hnew = Transform.fromBinToHex(rsp.getField(FieldName.HMAC_KEY_UNDER_LMK));
		cts.setValueUnderKsk(hnew);
	}

	/**
	*	Exports the HMACK under the parent key in the specified format.
	*	<br>
	*	This is only used for HSMs that have the ability to transport
	*	HMACs between HSMs and that have parent key hierarchies (i.e. a
	*	key that exists in an HSM is encrypted under a key external to
	*	the HSM).
	*
	*	@param	key					The generic representation of the HMACK to export,
	*	@param	hsm_connection		The connection to the HSM to export the HMACK,
	*
	*	@returns	The HMACK encrypted under the parent key.
	*/
	public String exportUnderParent(	GenericKey key,  ICryptoConnection hsm_connection	)
											throws XCrypto
	{
		// get the hierarchical information
		GenericKeyContents cts = key.getContents();
		DesKeyContents parent_dkc = cts.getParentDesKeyContents();
		// The parent ZMK is sent encrypted under the LMK, the form the HSM needs to use it as the
		// export key.
		String parent_under_lmk = RG7000DesKeyImpl.getKeyUnderLmk(parent_dkc);
		String hmack_under_lmk = cts.getValueUnderKsk();
		// An unknown transport format from config fails here with a config error before anything
		// is sent.
		String transport = getHmackTransportFormat(HmackTransportFormat.getFromValue(cts.getConfigExtendedDataField(HmackExtendedDataField.HMACK_TRANSPORT_FORMAT.value)));

		RG7000Request req = new RG7000Request(CommandCode.LW_EXPORT_HMAC_UNDER_ZMK);
		req.putField(FieldName.ZMK, parent_under_lmk);
		req.putField(FieldName.HMAC_KEY_INPUT_FORMAT, THALES_HMAC_KEY_FORMAT);
		req.putField(FieldName.TRANSPORT_FORMAT, transport);
		req.putField(FieldName.HMAC_KEY_UNDER_LMK, Transform.fromHexToBin(hmack_under_lmk));

		RG7000Response rsp = sendAndReceive(key, req, hsm_connection);
		processResponseAndErrorCode(req, rsp, cts);

		// The exported value is both cached on the contents and returned to the caller.
		String hmacu = Transform.fromBinToHex(rsp.getField(FieldName.HMAC_KEY_UNDER_ZMK));
		cts.setValueUnderParent(hmacu);
		return hmacu;
	}

	/**
	*	Generates an HMAC key and stores its generic representation.
	*	<br>
	*	The HMACK is stored encrypted under the HSM KSK.
	*
	*	@param key				The generic representation of the key to generate,
	*	@param hsm_connection	The connection to the HSM.
	*/
	public void generate(	GenericKey key,  ICryptoConnection hsm_connection	)
									throws XCrypto
	{
		GenericKeyContents cts = key.getContents();

		// Hash algorithm, usage and length all come from the key's config extended data, so a
		// missing or unknown value fails in the mapping helpers before the HSM is called.
		String hash_alg_str = cts.getConfigExtendedDataField(HmackExtendedDataField.HMACK_HASH_ALGORITHM.value);
		String hash_alg = getHashIdMsgValue(HmackHashAlgorithm.getFromValue(hash_alg_str));
		String key_usage_str = cts.getConfigExtendedDataField(HmackExtendedDataField.HMACK_KEY_USAGE.value);
		String key_usage = getHmacUsageMsgValue(HmackUsage.getFromValue(key_usage_str));
		// The length is passed through as configured text, with no local range check; the HSM
		// rejects bad values.
		String key_len = cts.getConfigExtendedDataField(HmackExtendedDataField.HMACK_KEY_LENGTH.value);

		RG7000Request req = new RG7000Request(CommandCode.L0_GENERATE_HMAC_SECRET_KEY);
		req.setField(FieldName.HASH_ID.value, hash_alg);
		req.setField(FieldName.HMAC_KEY_USAGE.value, key_usage);
		req.setField(FieldName.HMAC_KEY_LENGTH.value, key_len);
		req.setField(FieldName.HMAC_KEY_INPUT_FORMAT.value, THALES_HMAC_KEY_FORMAT);

		RG7000Response rsp = sendAndReceive(key, req, hsm_connection);
		processResponseAndErrorCode(req, rsp, cts);

		String hmack_under_lmk = Transform.fromBinToHex(rsp.getField(FieldName.HMAC_KEY_UNDER_LMK));
		// Only the LMK-encrypted form is stored; a new key has no value under a parent until it is
		// exported.
		key.getContents().setValueUnderKsk(hmack_under_lmk);
	}

	/**
	 *	Loads the HMAC key and stores its generic representation.
	 *	<br>
	 *	The HMACK is passed into the HSM encrypted under the parent key.  The
	 *	HSM stores the HMACK encrypted under the HSM's KSK.
	 *
	 *	@param	key_under_parent			The key encrypted under its parent key,
	 *	@param	check_digits				The checkdigits for the key,
	 *	@param	key							The generic key to be loaded,
	 *	@param	hsm_connection				The connection to the HSM.
	 */
	public void loadEncrypted(	String key_under_parent, String check_digits,
								GenericKey key, ICryptoConnection hsm_connection
								)	throws XCrypto
	{
		// get the hierachical and KSK information
		GenericKeyContents cts = key.getContents();

		DesKeyContents zmk_cts = cts.getParentDesKeyContents();
		String zmk_under_lmk = RG7000DesKeyImpl.getKeyUnderLmk(zmk_cts);

		// Import must use the same transport format as the export on the other side, or the HSM
		// cannot unwrap the key.
		String transport = getHmackTransportFormat(HmackTransportFormat.getFromValue(cts.getConfigExtendedDataField(HmackExtendedDataField.HMACK_TRANSPORT_FORMAT.value)));

		String hash_alg_str = key.getContents().getConfigExtendedDataField(HmackExtendedDataField.HMACK_HASH_ALGORITHM.value);
		String hash_alg = getHashIdMsgValue(HmackHashAlgorithm.getFromValue(hash_alg_str));
		String key_usage_str = key.getContents().getConfigExtendedDataField(HmackExtendedDataField.HMACK_KEY_USAGE.value);
		String key_usage = getHmacUsageMsgValue(HmackUsage.getFromValue(key_usage_str));
		String key_len = cts.getConfigExtendedDataField(HmackExtendedDataField.HMACK_KEY_LENGTH.value);

		RG7000Request req = new RG7000Request(CommandCode.LU_IMPORT_HMAC_UNDER_ZMK);
		req.putField(FieldName.ZMK, zmk_under_lmk);
		req.putField(FieldName.HMAC_KEY_UNDER_ZMK, Transform.fromHexToBin(key_under_parent));
		// The delimiter separates the variable-length key field from the trailing attribute
		// fields.
		req.putField(FieldName.DELIMITER, MESSAGE_DELIMITER);
		req.putField(FieldName.TRANSPORT_FORMAT, transport);
		req.putField(FieldName.HMAC_KEY_INPUT_FORMAT, THALES_HMAC_KEY_FORMAT);
		req.putField(FieldName.HASH_ID, hash_alg);
		req.putField(FieldName.HMAC_KEY_USAGE, key_usage);
		req.putField(FieldName.HMAC_KEY_LENGTH, key_len);

		RG7000Response rsp = sendAndReceive(key, req, hsm_connection);
		processResponseAndErrorCode(req, rsp, cts);

		String hmack_under_lmk = Transform.fromBinToHex(rsp.getField(FieldName.HMAC_KEY_UNDER_LMK));
		// Both forms are stored only after the HSM accepts the key, so a failed import leaves the
		// contents unchanged.
		cts.setValueUnderParent(key_under_parent);
		cts.setValueUnderKsk(hmack_under_lmk);
	}

	/**
	 *	Generates the HMAC of a block of data using the key contained in
	 *	the supplied GenericKey.
	 *	<br>
	 *	The HMAC length is set to the maximum possible length.
	 *
	 *	@param	data					The data over which to calculate the HMAC,
	 *	@param	key						The key with which to generate the HMAC,
	 *	@param	hsm_connection			The connection to the HSM to generate the HMAC.
	 *
	 *	@return	A valid mac.
	 */
	public byte[] generateHmac(	byte[] data, GenericKey key,  ICryptoConnection hsm_connection	) 
																		throws XCrypto
	{
		// determine the length of the HMAC based on the hash algorithm.
		String hash_alg_str = key.getContents().getConfigExtendedDataField(HmackExtendedDataField.HMACK_HASH_ALGORITHM.value);
		HmackHashAlgorithm hash_alg = HmackHashAlgorithm.getFromValue(hash_alg_str);
		// Asks for the full digest length, e.g. 32 bytes for SHA-256, so the HMAC is not
		// truncated.
		int hmac_len = getMaxHmackLength(hash_alg);
		return generateHmac(data, hmac_len, key, hsm_connection);
	}

	/*
	 * 	Generates the HMAC of a block of data using the key contained in
	 *	the supplied GenericKey.
	 *
	 *	@param	data					The data over which to calculate the HMAC,
	 *	@param	hmac_length				The length to truncate the HMAC to,
	 *	@param	key						The key with which to generate the HMAC,
	 *	@param	hsm_connection			The connection to the HSM to generate the HMAC.
	 */
	public byte[] generateHmac(	byte[] data, int hmac_length, GenericKey key,  ICryptoConnection hsm_connection	) 
																										throws XCrypto
	{
		GenericKeyContents cts = key.getContents();

		String hash_alg_str = cts.getConfigExtendedDataField(HmackExtendedDataField.HMACK_HASH_ALGORITHM.value);
		String hash_alg = getHashIdMsgValue(HmackHashAlgorithm.getFromValue(hash_alg_str));
		String hmack_val = cts.getValueUnderKsk();

		RG7000Request req = new RG7000Request(CommandCode.LQ_GENERATE_HMAC_ON_DATA_BLOCK);
		req.setField(FieldName.HASH_ID.value, hash_alg);
		// The length goes as decimal text, e.g. 20 becomes "20".
		req.setField(FieldName.HMAC_LENGTH.value, String.valueOf(hmac_length));
		req.setField(FieldName.HMAC_KEY_INPUT_FORMAT.value, THALES_HMAC_KEY_FORMAT);
		req.setField(FieldName.HMAC_KEY_UNDER_LMK.value, Transform.fromHexToBin(hmack_val));
		// The delimiter has to come before the variable-length data block.
		req.setField(FieldName.DELIMITER.value, MESSAGE_DELIMITER);
		req.setField(FieldName.HMAC_DATA.value, Transform.getString(data));

		RG7000Response rsp = sendAndReceive(key, req, hsm_connection);
		processResponseAndErrorCode(req, rsp, cts);

		String hmac_str = rsp.getField(FieldName.HMAC);
		return Transform.getData(hmac_str);
	}

	/**
	*	Verifies whether the HMAC of a block of data matches the supplied MAC.
	*
	*	@param	data					The data over which to calculate the HMAC,
	*	@param	hmac					The HMAC to match,
	*	@param	key						The key with which to generate the HMAC,
	*	@param	hsm_connection			The connection to the HSM to verify the HMAC.
	*
	*	@returns	true if the HMAC is verified as correct.
	*/
	public boolean verifyHmac(	byte[] data, byte[] hmac, GenericKey key,  ICryptoConnection hsm_connection	) 
																													throws XCrypto
	{
		GenericKeyContents cts = key.getContents();

		String hash_alg_str = cts.getConfigExtendedDataField(HmackExtendedDataField.HMACK_HASH_ALGORITHM.value);
		String hash_alg = getHashIdMsgValue(HmackHashAlgorithm.getFromValue(hash_alg_str));
		String hmack_val = cts.getValueUnderKsk();

		RG7000Request req = new RG7000Request(CommandCode.LS_VERIFY_HMAC_ON_DATA_BLOCK);
		req.setField(FieldName.HASH_ID.value, hash_alg);
		req.setField(FieldName.HMAC.value, Transform.getString(hmac));
		req.setField(FieldName.HMAC_KEY_INPUT_FORMAT.value, THALES_HMAC_KEY_FORMAT);
		req.setField(FieldName.HMAC_KEY_UNDER_LMK.value, Transform.fromHexToBin(hmack_val));
		req.setField(FieldName.DELIMITER.value, MESSAGE_DELIMITER);
		req.setField(FieldName.HMAC_DATA.value, Transform.getString(data));

		RG7000Response rsp = sendAndReceive(key, req, hsm_connection);
		// A verification failure is a normal "false" result, so it is checked before error
		// processing; any other error still throws.
		if (rsp.getErrorCode() == ErrorCode._01_VERIFICATION_FAILURE)
		{
			return false;
		}
		processResponseAndErrorCode(req, rsp, cts);
		return true;
	}

	/* **************************************************************************
	*		PROTECTED METHODS
	* **************************************************************************/
	protected int getMaxHmackLength(	HmackHashAlgorithm hash_alg	)
										throws XCrypto
	{
		// Byte lengths are the full digest sizes of each SHA variant.
		if (HmackHashAlgorithm.SHA_1.equals(hash_alg))
		{
			return 20;
		}
		else if (HmackHashAlgorithm.SHA_224.equals(hash_alg))
		{
			return 28;
		}
		else if (HmackHashAlgorithm.SHA_256.equals(hash_alg))
		{
			return 32;
		}
		else if (HmackHashAlgorithm.SHA_384.equals(hash_alg))
		{
			return 48;
		}
		else if (HmackHashAlgorithm.SHA_512.equals(hash_alg))
		{
			return 64;
		}
		// A null algorithm (an unrecognised config value) ends here and fails with a
		// NullPointerException on hash_alg.value, not a config error.
		throw new XCryptoConfigError("Invalid hash algorithm specified for HMACK generation:" +
									hash_alg.value);
	}

	/**
	*	Returns the hash identifier as used in a HSM message.
	*/
	protected String getHashIdMsgValue(	HmackHashAlgorithm hash_alg	)
											throws XCrypto
	{
		// HSM hash identifiers; they must match the codes the HSM expects, not the enum values.
		if (HmackHashAlgorithm.SHA_1.equals(hash_alg))
		{
			return "01";
		}
		else if (HmackHashAlgorithm.SHA_224.equals(hash_alg))
		{
			return "05";
		}
		else if (HmackHashAlgorithm.SHA_256.equals(hash_alg))
		{
			return "06";
		}
		else if (HmackHashAlgorithm.SHA_384.equals(hash_alg))
		{
			return "07";
		}
		else if (HmackHashAlgorithm.SHA_512.equals(hash_alg))
		{
			return "08";
		}
		throw new XCryptoConfigError("Invalid hash algorithm specified for HMACK generation:" +
									hash_alg.value);
	}

	/**
	*	Returns the HMACK usage as used in a HSM message.
	*/
	protected String getHmacUsageMsgValue(	HmackUsage hmac_usage	)
											throws XCrypto
	{
		// HSM key usage codes for generate, verify, or both.
		if (HmackUsage.GENERATE.equals(hmac_usage))
		{
			return "01";
		}
		else if (HmackUsage.VERIFY.equals(hmac_usage))
		{
			return "02";
		}
		else if (HmackUsage.GENERATE_AND_VERIFY.equals(hmac_usage))
		{
			return "03";
		}
		throw new XCryptoConfigError("Invalid HMACK usage specified" +
									hmac_usage.value);
	}

	/**
	*	Returns the HMACK transport format as used in a HSM message.
	*/
	protected String getHmackTransportFormat(	HmackTransportFormat trans	)
													throws XCrypto
	{
		// HSM transport format codes used by both export and import.
		if (HmackTransportFormat.PKCS11_ECB.equals(trans))
		{
			return "01";
		}
		else if (HmackTransportFormat.PKCS11_CBC.equals(trans))
		{
			return "02";
		}
		else if (HmackTransportFormat.X9_17.equals(trans))
		{
			return "03";
		}
		throw new XCryptoConfigError("Invalid HMACK transport specified" +
									 trans.value);
	}
}
