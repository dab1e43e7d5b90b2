package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.security.NoSuchAlgorithmException;

import belvidor.realtime.sdk.crypto.EPkiSignatureAlgo;
import belvidor.realtime.sdk.crypto.EPkiSignatureHashAlgo;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IPkiPrivateKeyImpl;
import belvidor.realtime.sdk.crypto.PkiHardwareKeyPairExtendedData;
import belvidor.realtime.sdk.crypto.PkiPrivateKey;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoOperationFailure;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyEmpty;
import belvidor.realtime.sdk.crypto.XKeyStorageSchemeError;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoPkiKeyContext;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * This class implements the functionality for private keys offered by the Racal
 * Payment Guardian 7000 series of hardware security modules. The private key is held
 * encrypted under the LMK in the key pair's crypto values.
 */
public class RG7000PkiPrivateKeyImpl extends RG7000PkiKeyImpl implements IPkiPrivateKeyImpl {

	/**
	 * The private key flag that says the private key is carried in the request.
	 */
	private static final String PRIVATE_KEY_SPECIFIED = "99";

	@Override
	public byte[] generateSignature(byte[] data, EPkiSignatureAlgo signature_algorithm,
	                                EPkiSignatureHashAlgo hash_algorithm, PkiPrivateKey private_key) throws XCrypto {
		// Read once, so the configuration check and the request fields both follow the same
		// storage scheme.
		boolean uses_tkb = usesThalesKeyBlock(private_key);

		// A key block private key can only be used when a key block LMK is configured.
		if ( uses_tkb && !RG7000Msg.isThalesKeyBlockLmkIdConfigured() ) {
			// This fails before any hashing or contact with the HSM, so a misconfigured key costs
			// no round trip.
			throw new XKeyStorageSchemeError(private_key.getCertificateAlias(), "TKB", null, null, "The key storage scheme" +
					" is configured to indicate that the Thales Key Block format is used for this key. However, the HSM" +
					" property thales_keyblock_lmk_id is not configured.");
		}

		// An absent or empty private key part raises XKeyEmpty here, before a connection is
		// fetched.
		String private_key_data = getPrivateKeyData(private_key);
		ICryptoConnection connection = private_key.getHardwareKeyPairContents().getConnectionToHsmService();

		RG7000Request req = new RG7000Request(CommandCode.EW_GENERATE_RSA_SIGNATURE);

		try {
			// The HSM is sent the DER encoded hash rather than the raw data, as for signature
			// validation, so the hash identifier is "04" (no hash).
			data = hashAndDEREncode(data, hash_algorithm);
		} catch (NoSuchAlgorithmException exception) {
			// A hash algorithm that is not supported is reported as a failed operation on this
			// key.
			throw new XCryptoOperationFailure(exception, private_key, "Generate RSA Signature");
		}

		// Hashing runs before this switch, so a hash error is raised first even when the signature
		// algorithm is also unsupported.
		switch ( signature_algorithm ) {
			case RSA_PKCS1_V1_5: {
				req.putField(FieldName.HASH_ID, "04");
				req.putField(FieldName.SIGNATURE_ID, RG7000PkiPublicKeyImpl.SignatureAlgorithm._01_RSA);
				req.putField(FieldName.PAD_MODE_ID, "01");
				req.putField(FieldName.MESSAGE_DATA, Transform.getString(data));
				req.putField(FieldName.DELIMITER, ";");
				req.putField(FieldName.PRIVATE_KEY_FLAG, PRIVATE_KEY_SPECIFIED);
				req.putField(FieldName.PRIVATE_KEY_DATA, private_key_data);
				String lmk_type_flag = "0";
				if ( uses_tkb ) {
					// "FFFF" in place of the length selects the key block form of the private key.
					req.putField(FieldName.PRIVATE_KEY_LENGTH, "FFFF");
					lmk_type_flag = "1";
				}
				// The first character of the message header is the LMK type flag: "0" for a
				// variant LMK, "1" for a key block LMK.
				req.putField(FieldName.MESSAGE_HEADER, Pack.resize(lmk_type_flag, RG7000Msg.getMsgHeaderLength(), '0', false));

				// The key is told the time taken, or of a comms timeout, before any HSM error code
				// is checked.
				RG7000Response rsp = sendAndReceive(private_key, req, connection);
				processResponseAndErrorCode(private_key, "Generate RSA Signature", req, rsp);

				return Transform.getData(rsp.getField(FieldName.SIGNATURE));
			}
			default: {
				throw new XInvalidData(new CryptoPkiKeyContext(private_key).getName(),
						"Signature or pad mode identifier",
						"Unsupported signature algorithm or padding mode.",
						"Generate RSA Signature");
			}
		}
	}

	@Override
	public void encryptKeyUnderNewKsk(PkiPrivateKey private_key) throws XCrypto {
		ICryptoConnection connection = private_key.getHardwareKeyPairContents().getConnectionToHsmService();
		// The values are parsed afresh from the key pair, so edits to this object have no effect
		// until setCryptoValues is called.
		RG7000PkiKeyPairCryptoValues crypto_values = getCryptoValues(private_key);
		String private_key_data = crypto_values.getPrivateKey();

		// Keys without a private key part are left unchanged.
		if ( private_key_data != null ) {
			RG7000Request req = new RG7000Request(CommandCode.EM_TRANSLATE_PRIVATE_KEY);
			req.putField(FieldName.PRIVATE_KEY_DATA, private_key_data);
			// Translation stays on the variant LMK: the flag is always "0" and no LMK identifier
			// is sent.
			req.putField(FieldName.MESSAGE_HEADER, Pack.resize("0", RG7000Msg.getMsgHeaderLength(), '0', false));

			RG7000Response rsp = sendAndReceive(private_key, req, connection);
			processResponseAndErrorCode(private_key, "Translate a private key", req, rsp);

			// Only the private key changes; the public key and its MAC are kept.
			crypto_values.putPrivateKey(rsp.getField(FieldName.PRIVATE_KEY_DATA));
			// The whole record set is written back with the key length unchanged, so the public
			// key and MAC survive the update.
			private_key.getKeyPairContents().setCryptoValues(crypto_values.toMsgString(),
					private_key.getKeyPairContents().getKeyLength());
		}
	}

	@Override
	public void encryptKeyUnderNewKeyblockKsk(PkiPrivateKey private_key) throws XCrypto {
		ICryptoConnection connection = private_key.getHardwareKeyPairContents().getConnectionToHsmService();
		RG7000PkiKeyPairCryptoValues crypto_values = getCryptoValues(private_key);
		String private_key_data = crypto_values.getPrivateKey();
		boolean uses_tkb = usesThalesKeyBlock(private_key);

		// Keys without a private key part are left unchanged.
		if ( private_key_data != null ) {
			RG7000Request req = new RG7000Request(CommandCode.EM_TRANSLATE_PRIVATE_KEY);
			req.putField(FieldName.PRIVATE_KEY_DATA, private_key_data);
			// Flag "2" marks translation from a variant LMK to a key block LMK; a key that is
			// already a key block uses "1", key block to key block.
			String lmk_type_flag = "2";

			if ( uses_tkb ) {
				req.putField(FieldName.PRIVATE_KEY_LENGTH, "FFFF");
				lmk_type_flag = "1";
			}

			req.putField(FieldName.MESSAGE_HEADER, Pack.resize(lmk_type_flag, RG7000Msg.getMsgHeaderLength(), '0', false));
			req.putField(FieldName.LMK_ID_DELIMITER, "%");
			// The LMK identifier is sent as two zero-padded digits, so 5 becomes "05".
			req.putField(FieldName.LMK_IDENTIFIER, Pack.resize(String.valueOf(RG7000Msg.getThalesKeyBlockLmkId()), 2, '0', false));

			// Key block attributes are given only when a variant key is turned into a new key
			// block; a key that is already a block keeps its own header.
			if ( !uses_tkb ) {
				req.putField(FieldName.DELIMITER, "#");
				req.putField(FieldName.KEY_VERSION_NUMBER, "00");
				req.putField(FieldName.NR_OPTIONAL_BLOCKS, "00");
			}

			RG7000Response rsp = sendAndReceive(private_key, req, connection);
			processResponseAndErrorCode(private_key, "Translate a private key", req, rsp);

			// Only the private key changes; the public key and MAC are written back unchanged.
			crypto_values.putPrivateKey(rsp.getField(FieldName.PRIVATE_KEY_DATA));
			private_key.getKeyPairContents().setCryptoValues(crypto_values.toMsgString(),
					private_key.getKeyPairContents().getKeyLength());

			// The storage scheme is recorded only after the HSM has returned the translated key,
			// since usesThalesKeyBlock then switches every later request for this key to the key
			// block form.
			PkiHardwareKeyPairExtendedData extended_data = private_key.getHardwareKeyPairContents().getExtendedData();

			// A key pair without extended data gets a new object, so the scheme always has
			// somewhere to be recorded.
			if ( extended_data == null ) {
				extended_data = new PkiHardwareKeyPairExtendedData();
			}

			extended_data.putPrivateKeyStorageScheme("TKB");
			// Set back because the object may be new; for an existing object this passes the same
			// reference again.
			private_key.getHardwareKeyPairContents().setExtendedData(extended_data);
		}
	}

	/**
	 * An empty private key string counts as set here, while getPrivateKeyData treats it as
	 * missing.
	 */
	@Override
	public boolean isPrivateKeySet(PkiPrivateKey private_key) throws XCrypto {
		// The key counts as set only once the crypto values hold a private key part.
		return ( getCryptoValues(private_key).getPrivateKey() != null );
	}

	/**
	 * Gets the RG7000 crypto values held by the key pair contents of the key.
	 */
	private static RG7000PkiKeyPairCryptoValues getCryptoValues(PkiPrivateKey private_key) {
		// A new object is parsed on every call; nothing is cached between calls.
		RG7000PkiKeyPairCryptoValues crypto_values = new RG7000PkiKeyPairCryptoValues();
		// The cast requires the key pair's crypto values to be a String; anything else raises
		// ClassCastException.
		crypto_values.fromMsgString((String) private_key.getKeyPairCryptoValues());
		return crypto_values;
	}

	/**
	 * Gets the private key under the LMK, failing if the key pair holds none.
	 */
	private static String getPrivateKeyData(PkiPrivateKey private_key) throws XCrypto {
		String private_key_data = getCryptoValues(private_key).getPrivateKey();

		// An empty string is treated the same as an absent private key.
		if ( private_key_data == null || "".equals(private_key_data) ) {
			throw new XKeyEmpty(private_key);
		}
		return private_key_data;
	}

	/**
	 * Tells whether the private key is held in the Thales key block format.
	 */
	private static boolean usesThalesKeyBlock(PkiPrivateKey private_key) {
		PkiHardwareKeyPairExtendedData extended_data = private_key.getHardwareKeyPairContents().getExtendedData();
		// A missing extended data object, or any scheme other than an exact "TKB", means the
		// variant form.
		return ( extended_data != null && "TKB".equals(extended_data.getPrivateKeyStorageScheme()) );
	}
}
