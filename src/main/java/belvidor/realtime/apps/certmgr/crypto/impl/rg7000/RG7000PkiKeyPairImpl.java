/*
 * Generates a public/private key pair on an RG7000 HSM and stores the result in the pair's
 * hardware contents. generate builds an EI request from the configured key length and adds Thales
 * key block LMK fields when they are configured. sendAndReceive then sends the request over the
 * pair's HSM connection with a per-command timeout and parses the reply.
 * processResponseAndErrorCode checks the reply against the request and turns any HSM error code
 * into a specific crypto exception. The returned keys are written back only after those checks
 * pass.
 */
package belvidor.realtime.apps.certmgr.crypto.impl.rg7000;

import belvidor.realtime.apps.certmgr.crypto.IPkiKeyPairImpl;
import belvidor.realtime.apps.certmgr.crypto.PkiKeyPair;
import belvidor.realtime.sdk.crypto.APkiKeyPairConfig;
import belvidor.realtime.sdk.crypto.APkiKeyPairContents;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.PkiHardwareKeyPairExtendedData;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoCommsFailure;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoImplError;
import belvidor.realtime.sdk.crypto.XCryptoMessageFailure;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XKeyParityError;
import belvidor.realtime.sdk.crypto.XKeyTypeError;
import belvidor.realtime.sdk.crypto.impl.rg7000.CommandCode;
import belvidor.realtime.sdk.crypto.impl.rg7000.ErrorCode;
import belvidor.realtime.sdk.crypto.impl.rg7000.FieldName;
import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000Msg;
import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000MsgFactory;
import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000PkiKeyPairCryptoValues;
import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000Request;
import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000Response;
import belvidor.realtime.sdk.crypto.impl.rg7000.RspCommandCode;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoPkiKeyPairContext;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Keeps no fields; every call works only on the PkiKeyPair it is given, which lets the factory
 * hand out one shared instance.
 */
public class RG7000PkiKeyPairImpl implements IPkiKeyPairImpl {

	// ===========================================================================================
	// ===========================================================================================

	public void close() throws XCrypto {

	}

	/**
	 * The key pair must supply hardware contents with an HSM connection and a config with a key
	 * length. Crypto values are set only after the checks pass, so an HSM error leaves them
	 * untouched.
	 */
	public void generate(PkiKeyPair key_pair) throws XCrypto {
		//
		// Work out if Thales key block key identifier support is configured.
		//
		boolean keyblock_lmk_id_config = RG7000Msg.isThalesKeyBlockLmkIdConfigured();

		//
		// Connect to the HSM service.
		//
		ICryptoConnection crypto_connection = key_pair.getHardwareKeyPairContents().getConnectionToHsmService();

		APkiKeyPairContents key_contents = key_pair.getContents();
		key_pair.getHardwareKeyPairContents();
		// The configured key length is used twice: as the modulus length sent to the HSM and as
		// the length stored with the resulting crypto values.
		APkiKeyPairConfig keypair_config = key_contents.getConfig();

		//
		// Construct a request message object.
		//
		RG7000Request req = new RG7000Request(CommandCode.EI_GENERATE_PUBLIC_PRIVATE_PAIR);

		//
		// Insert the fields into the request message object.
		//
		req.putField(FieldName.KEY_TYPE_EI, KeyType._2_BOTH_SIGNATURE_AND_KEY_MANAGEMENT);
		// The decimal key length is resized to four characters with '0' as the fill character; a
		// length such as 2048 already fits.
		req.putField(FieldName.MODULUS_LENGTH,
				Pack.resize(String.valueOf(keypair_config.getKeyLength()), 4, '0', false));
		// Requests the two's complement ASN.1 DER public key encoding rather than the unsigned
		// one.
		req.putField(FieldName.PUBLIC_KEY_ENCODING, PublicKeyEncoding._02_ASN1_DER_2S_COMPLEMENT);

		// Handle the Thales Key Block LMK Key Identifier if configured.
		//
		if (keyblock_lmk_id_config) {
			// These fields are added only in key block mode, in this order: delimiter, LMK
			// identifier, second delimiter, key version number, and optional block count.
			req.putField(FieldName.LMK_ID_DELIMITER, "%");

			int lmk_id = RG7000Msg.getThalesKeyBlockLmkId();
			// The configured LMK id is resized to two characters with '0' as the fill character;
			// an id such as 12 already fits.
			String var_field_lmk_id = Pack.resize(Integer.toString(lmk_id), 2, '0', false);
			req.putField(FieldName.LMK_IDENTIFIER, var_field_lmk_id);
			req.putField(FieldName.DELIMITER, "#");

			req.putField(FieldName.KEY_VERSION_NUMBER, "00");
			req.putField(FieldName.NR_OPTIONAL_BLOCKS, "00");
		}

		//
		// Send the request and receive a response message.
		//
		RG7000Response rsp = sendAndReceive(key_pair, req, crypto_connection);

		//
		// Process any error condition.
		//
		processResponseAndErrorCode(key_pair, "Generate a Public/Private Key Pair", req, rsp, key_contents);

		// Reached only after the response code and the error code have both passed, because any
		// mismatch or non-00 error throws before this point.
		RG7000PkiKeyPairCryptoValues key_pair_crypto_values = new RG7000PkiKeyPairCryptoValues();

		//
		// Retrieve the crypto values from the response message.
		//
		key_pair_crypto_values.putPrivateKey(rsp.getField(FieldName.PRIVATE_KEY_DATA));
		// Both values are copied unchanged from the response fields, then packed together by
		// toMsgString before they are stored.
		key_pair_crypto_values.putPublicKey(rsp.getField(FieldName.PUBLIC_KEY));

		//
		// Set the crypto values in the key pair contents object.
		//
		key_pair.getHardwareKeyPairContents().setCryptoValues(key_pair_crypto_values.toMsgString(),
				keypair_config.getKeyLength());

		//
		// Save the extra private key storage scheme to PkiHardwareKeyPairExtendedData if the Thales LMK ID feature is
		// configured.
		//
		if (keyblock_lmk_id_config) {
			// Existing extended data is reused if there is any; a new object is made only when
			// none exists.
			PkiHardwareKeyPairExtendedData extended_data = key_pair.getHardwareKeyPairContents().getExtendedData();

			if (extended_data == null) {
				extended_data = new PkiHardwareKeyPairExtendedData();
			}

			// The storage scheme is recorded only in key block mode, so other pairs keep whatever
			// extended data they already had.
			extended_data.putPrivateKeyStorageScheme("TKB");

			// Writing the data back is needed when the object was created above, since a new
			// object is not yet attached to the contents.
			key_pair.getHardwareKeyPairContents().setExtendedData(extended_data);
		}
	}

	/**
	 * Generation runs on the HSM, so this always reports true.
	 */
	public boolean isHardwareBased() {
		return true;
	}

	// ===========================================================================================
	// ===========================================================================================

	protected static RG7000Response sendAndReceive(PkiKeyPair key_pair, RG7000Request req, ICryptoConnection connection)
			throws XCrypto {
		//
		// Construct a blank response message object.
		//
		RG7000Response rsp = new RG7000Response();

		//
		// Initialise the raw byte array that will contain the response.
		//
		byte[] rsp_bytes = null;

		//
		// Work out how long we need to wait for a response before
		// detecting a timeout condition.
		//
		String req_cmd = req.getCommand();
		// The wait limit comes from the time category the RG7000 message factory assigns to this
		// command, not from one fixed value.
		int timeout = CryptoManager.getHsmCommandTimeoutValue(RG7000MsgFactory.getCommandTimeCategory(req_cmd));

		//
		// Send the request and retrieve the response message.
		//
		try {
			rsp_bytes = connection.sendAndReceive(req.toMsg(), timeout);

		} catch (XStreamBase e) {
			// Stream errors during the exchange are wrapped with the flag set to true. Parse
			// errors below pass false, so the flag separates the two stages.
			throw new XCryptoMessageFailure(e, true);

		} catch (XCryptoCommsFailure e) {
			throw e;
		}

		try {
			//
			// Parse the message to load the message object.
			//
			rsp.fromMsg(rsp_bytes);

		} catch (XStreamBase e) {
			throw new XCryptoMessageFailure(e, false);
		}

		//
		// Return the response to the caller.
		//
		return rsp;
	}

	/**
	 * Throws an implementation error when the reply's code is not the one the request's command
	 * expects. The codes are compared with !=, so they must be the same object.
	 */
	protected static void processResponseCode(CommandCode command_code, RspCommandCode rsp_code) throws XCrypto {
		//
		// Work out the expected response code.
		//
		if (rsp_code != command_code.getRspCommandCode()) {
			String msg = "A response code (" + rsp_code.toString() + ") that did not match the command code ("
					+ command_code + ") was received.";

			//
			// The response code was invalid.
			//
			throw new XCryptoImplError(msg, HsmType.RACAL);
		}
	}

	/**
	 * Maps each non-success code to an exception. Length, parity, type and PAN errors name the key
	 * pair; codes that point at the request or device become implementation or HSM failures;
	 * capacity and timeout codes become comms failures.
	 */
	protected void processErrorCode(PkiKeyPair kp, String operation, CommandCode command_code, ErrorCode error_code)
			throws XCrypto {
		// Only code 00 returns normally; any other code, 01 included, is raised below.
		if (error_code == ErrorCode._00_NO_ERRORS) {
			return;
		}

		// The name is computed once, after the success check, for the branches that report an
		// error about this particular key.
		String name = new CryptoPkiKeyPairContext(kp).getName();

		if (error_code == ErrorCode._02_INVALID_KEY_LENGTH_FOR_OP) {
			throw new XKeyLengthError(name);

		} else if (error_code == ErrorCode._04_INVALID_KEY_TYPE) {
			throw new XCryptoImplError(
					"An invalid HSM specific key type code was sent in a request message to the HSM.",
					HsmType.RACAL);
		} else if (error_code == ErrorCode._05_INVALID_KEY_LENGTH_FLAG) {
			throw new XCryptoImplError("The HSM specific key length indicator was invalid.", HsmType.RACAL);

		} else if (error_code == ErrorCode._10_SOURCE_KEY_PARITY_ERROR) {
			throw new XKeyParityError(name, null, "The parity of the source key was invalid.");

		} else if (error_code == ErrorCode._11_DESTINATION_KEY_PARITY_ERROR) {
			throw new XKeyParityError(name, null, "The parity of the destination key was invalid.");

		} else if (error_code == ErrorCode._13_MASTER_KEY_PARITY_ERROR) {
			throw new XKeyParityError("Master Key", null, "The HSM's master key parity error.");

		} else if (error_code == ErrorCode._15_INVALID_INPUT_DATA) {
			throw new XCryptoImplError("The HSM received invalid data in the request message.", HsmType.RACAL);

		} else if (error_code == ErrorCode._17_NOT_IN_AUTHORIZED_STATE) {
			// The command code may be null here; in that case the authorization failure carries no
			// operation code.
			String operation_code = null;
			if (command_code != null) {
				operation_code = command_code.value;
			}
			throw XCryptoHsmFailure.getOperationNotAuthorized(operation_code);
		} else if (error_code == ErrorCode._22_INVALID_ACCOUNT_NUMBER) {
			throw new XInvalidData(name, "PAN", "The PAN was invalid.", null);

		} else if (error_code == ErrorCode._27_INCOMPATIBLE_KEY_LENGTH) {
			throw new XKeyLengthError(name);

		} else if (error_code == ErrorCode._28_INVALID_KEY_TYPE) {
			throw new XKeyTypeError(name, (String) null, (String) null);
		} else if (error_code == ErrorCode._29_KEY_FUNCTION_NOT_PERMITTED) {
			throw new XCryptoImplError("The function is not permitted on the key.", HsmType.RACAL);
		}

		else if (error_code == ErrorCode._33_LMK_CHANGE_STORAGE_CORRUPTED
				|| error_code == ErrorCode._40_INVALID_FIRMWARE_CHECKSUM
				|| error_code == ErrorCode._41_INTERNAL_ERROR || error_code == ErrorCode._42_DES_FAILURE) {
			throw XCryptoHsmFailure.getInternalHsmFailure(null, command_code.value, error_code.getValue(),
					"An internal HSM error occurred.");
		}

		else if (error_code == ErrorCode._99_CAPACITY_FAILURE) {
			// These are raised as comms failures, the same type that sendAndReceive passes through
			// from the connection.
			throw new XCryptoCommsFailure(
					"the request timed out while waiting to be serviced, the HSM may have reached its processing capacity");

		} else if (error_code == ErrorCode._98_TIMEOUT_FAILURE) {
			throw new XCryptoCommsFailure("The request was sent to the device, but no response was received.");

		} else {
			// Any code not matched above ends here, with its raw value and the command code in the
			// message.
			String msg = "The HSM responded to request with the error code: " + error_code.value
					+ ". The command code in the request was " + command_code + ".";
			//
			// All other errors are treated the same from the perspective of
			// this operation.
			//
			throw new XCryptoImplError(msg, HsmType.RACAL);
		}
	}

	/**
	 * The response code is checked first, so a reply to the wrong command is reported as such,
	 * whatever its error code.
	 */
	protected void processResponseAndErrorCode(PkiKeyPair kp, String operation, RG7000Request req, RG7000Response rsp)
			throws XCrypto {
		//
		// Process the response message.
		//
		processResponseCode(req.getCommandCode(), rsp.getRspCommandCode());

		//
		// Process any error condition.
		//
		processErrorCode(kp, operation, req.getCommandCode(), rsp.getErrorCode());
	}

	/**
	 * This is the overload that generate calls, and it runs the same two checks in the same order.
	 */
	protected void processResponseAndErrorCode(PkiKeyPair kp, String operation, RG7000Request req, RG7000Response rsp,
			APkiKeyPairContents contents) throws XCrypto {
		//
		// Process the response message.
		//
		processResponseCode(req.getCommandCode(), rsp.getRspCommandCode());

		//
		// Process any error condition.
		//
		processErrorCode(kp, operation, req.getCommandCode(), rsp.getErrorCode());
	}

	/**
	 * Key type codes for the request; generate sends the one for both signature and key
	 * management.
	 */
	private static class KeyType {
		private static final String _0_SIGNATURE_ONLY = "0";
		private static final String _1_KEY_MANAGEMENT_ONLY = "1";
		private static final String _2_BOTH_SIGNATURE_AND_KEY_MANAGEMENT = "2";
	}

	/**
	 * Public key encoding codes; generate requests the two's complement form.
	 */
	private static class PublicKeyEncoding {
		private static final String _01_ASN1_DER_UNSIGNED = "01";
		private static final String _02_ASN1_DER_2S_COMPLEMENT = "02";
	}
}
