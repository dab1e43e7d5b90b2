package belvidor.realtime.sdk.crypto.impl.mcm;

import java.util.Arrays;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.EEncryptionMode;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesBdkImpl;
import belvidor.realtime.sdk.crypto.PinBlockFormat;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoInvalidEncryptedDataBlock;
import belvidor.realtime.sdk.crypto.XCryptoMacAuthenticationFailed;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XInvalidPinBlock;
import belvidor.realtime.sdk.crypto.XKeyEmpty;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XPossibleKeySyncError;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * BDK key implementation for MCM HSM.
 */
public class McmDesBdkImpl extends McmDesKeyImpl implements IDesBdkImpl {
// constructors ---------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Create the object that handles command sent to the MCM HSM.
     */
    public McmDesBdkImpl() {}


// public methods -------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * @param key_serial_nr
     *            the key serial number encoded as a null-terminated string of hex digits. Chars are always 64 bits = 16 hex digits
     * @param enc_pin_block
     *            the PIN block encrypted under KWP.
     * @param kwp
     *            the KWP to encrypt the translated PIN block under.
     * @param pan
     *            the primary account number in his case of padded hex format. NB. If PAN is less than 12 digits then it should be padded with 0's on the left.
     * @param bdk
     *            the BDK from which the PIN encryption key is derived.
     * @param crypto_connection
     *            the connection to the MCM HSM.
     * @return the PIN block encrypted under KWP.
     * @exception XCrypto
     *                if a cryptographical exception occurs.
     * @exception XPossibleKeySyncError
     *                if a possible key sync error occurred.
     * 
     * @see IDesBdkImpl#translateDukptPinWithDerivedIpek(String, String, DesKey, String, DesKey, ICryptoConnection)
     */
    @Override
    public String translateDukptPinWithDerivedIpek(String key_serial_nr, String enc_pin_block, DesKey kwp, String pan,
            DesKey bdk, ICryptoConnection crypto_connection) throws XCrypto, XPossibleKeySyncError {
        // Both contents are fetched up front so every later check and request field reads one
        // snapshot of each key.
        DesKeyContents kwp_contents = kwp.getContents();
        DesKeyContents bdk_contents = bdk.getContents();

        // This text is passed to every exception thrown below and set on HSM failures, so callers
        // see one operation name.
        String operation = "Translate Dukpt Pin With Derived Ipek";

        /*
         * Start input data verification
         */

        verifyDesKeyContents(bdk_contents, operation, "BDK");
        // The BDK is verified before the KWP, so when both are bad the BDK error is the one
        // reported.
        verifyDesKeyContents(kwp_contents, operation, "KWP");

        //BDK contents verification
        String bdk_under_ksk = bdk_contents.getValueUnderKsk();
        if (bdk_under_ksk == null) {
            // A key with no value under the storage key cannot be sent, so fail before any request
            // is built.
            throw new XKeyEmpty(bdk_contents.getName());
        }
        DesKeyLength bdk_length = bdk_contents.getLength();
        // Only a double-length BDK is accepted; single and triple lengths are rejected here.
        if (bdk_length != DesKeyLength.DOUBLE) {
            throw new XKeyLengthError(bdk_contents.getName(), bdk_length, DesKeyLengthSet.ONLY_DOUBLE, operation);
        }
        // The declared length must agree with the length implied by the cryptogram, or the HSM
        // would receive a key whose size contradicts its record.
        if (DesKeyLength.getFromCryptogram(bdk_under_ksk) != bdk_length) {
            throw new XInvalidData(bdk_contents.getName(), "key under storage key", "invalid cryptogram length",
                    operation);
        }
        //Data contents verification
        if (key_serial_nr.length() != 16) {
            // The KSN must be exactly 16 hex digits (64 bits); a null KSN throws
            // NullPointerException here rather than a crypto error.
            throw new XInvalidData(bdk_contents.getName(), "key serial number (KSN)", "it is not 16 digits", operation);
        }
        if (enc_pin_block.length() != 16) {
            // The encrypted PIN block must be exactly 16 hex digits, one 8-byte DES block.
            throw new XInvalidPinBlock(bdk_contents.getName(), "PIN block is not 16 digits", operation);
        }
        if (pan == null) {
            // Only null is rejected; an empty PAN passes on to buildPinBlockAdditionalData.
            throw new XInvalidData(bdk_contents.getName(), "PAN", "PAN is empty", operation);
        }
        //KWP contents verification
        String kwp_under_ksk = kwp_contents.getValueUnderKsk();
        if (kwp_under_ksk == null) {
            // The KWP is checked after the data fields, so a bad KSN or PIN block is reported
            // before an empty KWP.
            throw new XKeyEmpty(kwp_contents.getName());
        }
        DesKeyLength kwp_length = kwp_contents.getLength();
        // Single and double KWPs are allowed; triple is rejected, and no allowed set is given to
        // the error.
        if (kwp_length == DesKeyLength.TRIPLE) {
            throw new XKeyLengthError(kwp_contents.getName(), kwp_length, null, operation);
        }
        if (DesKeyLength.getFromCryptogram(kwp_under_ksk) != kwp_length) {
            // Same cryptogram-length consistency check as for the BDK.
            throw new XInvalidData(kwp_contents.getName(), "key under storage key", "invalid cryptogram length",
                    operation);
        }

        /*
         * End input data verification
         */

        /*
         * Create request.
         */
        McmRequest req = McmMsgFactory.newRequest();

        // 075 - Translate PIN from BDK to DES key
        // 121 - Translate DUKPT Encrypted PIN Block to Encrypted PIN under KEK
        // If KWP length is 8 bytes and the key type specific info is not 2, then we use 075 command.
        // For all the other cases we use 121.
        String msg_code;
        // Command 075 is used only for a single-length KWP whose BDK key type specific info is not
        // 2; every other case, including a double-length KWP, uses 121.
        if (kwp_length == DesKeyLength.SINGLE && bdk_contents.getKeyTypeSpecificInfo() != 2) {
            msg_code = "075";
        } else {
            msg_code = "121";
        }
        // The chosen code also decides which extra fields are added below and is reported in
        // XPossibleKeySyncError.
        req.putField("Message Code", msg_code);

        // Source key format space ID
        req.putField("Src key space", getMcmKeySpaceId(bdk_contents.getVariantType()));

        // Destination key format space ID.
        req.putField("Dst key space", getMcmKeySpaceId(kwp_contents.getVariantType()));

        // BDK key serial number
        req.putField("Key serial nr", key_serial_nr);

        // Source key under KSK
        req.putField("BDK", bdk_under_ksk);

        // Source key parity
        req.putField("BDK parity", getMcmKeyParity(bdk_contents.getParity()));

        // Source check value
        req.putField("BDK check value", bdk_contents.getCheckValue());

        // The source format is always ANSI X9.8 for this command, whatever format the BDK records;
        // only the destination follows the KWP.
        PinBlockFormat src_pin_format = PinBlockFormat.ANSI_X98;
        PinBlockFormat dst_pin_format = kwp_contents.getPinBlockFormat();
        req.putField("Src PIN block format", getMcmPinBlockFormat(src_pin_format));
        req.putField("Dst PIN block format", getMcmPinBlockFormat(dst_pin_format));

        // Each side gets additional data built for its own format, so the PAN may be encoded
        // differently for source and destination.
        req.putField("Src additional data", McmDesKwpImpl.buildPinBlockAdditionalData(pan, src_pin_format));
        req.putField("Dst additional data", McmDesKwpImpl.buildPinBlockAdditionalData(pan, dst_pin_format));

        // EPB to translate
        req.putField("Pin block", enc_pin_block);

        // msg_code only ever holds one of the two literals set above, so this branch runs exactly
        // when 121 was chosen.
        if (msg_code == "121") {
            String src_enc_method;
            // Key type specific info 0 or 1 selects source encryption method 3; any other value,
            // including 2, selects 4.
            if (bdk_contents.getKeyTypeSpecificInfo() == 1
                    || bdk_contents.getKeyTypeSpecificInfo() == 0) {
                // The source key, IPEK and their parity and check values below are sent as zero
                // fillers because the PIN key is derived from the BDK and KSN.
                src_enc_method = "3";
            } else {
                src_enc_method = "4";
            }

            // Source key encryption method
            req.putField("Src encryption", src_enc_method);

            // Source key
            req.putField("Src key", "00000000000000000000000000000000");

            // Source key parity
            req.putField("Src key parity", "0");

            // Source key check value
            req.putField("Src check value", "00000000");

            // IPEK
            req.putField("IPEK", "0000000000000000");

            // IPEK parity
            req.putField("IPEK parity", "0");

            // IPEK check value
            req.putField("IPEK check value", "00000000");

            // Destination key size
            req.putField("Dst key size", getMcmKeyLength(kwp_length));

            // Command 121 expects a 32-digit destination key, so a 16-digit single-length key is
            // right-padded with zeros; 075 keeps the 16-digit value.
            if (kwp_length == DesKeyLength.SINGLE) {
                // 8 byte key to be 16 digits - pad it with 0's on the right
                kwp_under_ksk = Pack.resize(kwp_under_ksk, 32, '0', true);
            }
        }

        // Destination key
        req.putField("Dst key", kwp_under_ksk);

        // Destination key parity
        req.putField("Dst key parity", getMcmKeyParity(kwp_contents.getParity()));

        // Destination check value
        req.putField("Dst check value", kwp_contents.getCheckValue());

        // Declared outside the try so the response variable scope matches the send.
        McmResponse rsp;

        // Only XMcmCommandFailure is translated here; other XCrypto exceptions from the send pass
        // through unchanged.
        try {
            /*
             * The request is sent on the BDK, while the request carries the KWP as the destination key.
             */
            rsp = sendAndReceive(bdk, req, crypto_connection);
            // PIN block
            return rsp.getField("Pin block");
        } catch (XMcmCommandFailure x) {
            // The operation is set before rethrowing so both rethrow paths carry it.
            x.setOperation(operation);

            String result_code = x.getFailureCode();
            // invalid key ksn --> Possible key sync error
            if ("004".equals(result_code) || "003".equals(result_code)) {
                // Result codes 003 and 004 are reported as a possible key sync error, with the
                // command code that produced them.
                throw new XPossibleKeySyncError(msg_code, result_code, x);
            }
            // Any other HSM result code is rethrown as the original failure.
            throw x;
        }
    }

    /**
     * @param key_serial_nr
     *            the key serial number encoded as a null-terminated string of hex digits. Chars are always 64 bits = 16 hex digits
     * @param msg
     *            the message that contains the MAC to be authenticated.
     * @param bdk
     *            the BDK of which the BDK value needs to be used to validate the MAC (under KSK).
     * @param crypto_connection
     *            the connection to the MCM HSM.
     * @return the true if the MAC is successfully authenticated, false otherwise.
     * @exception XCryptoHsmFailure
     *                this operation is not supported.
     * 
     * @see IDesBdkImpl#authenticate(String, byte[], DesKey, ICryptoConnection)
     */
    @Override
    public String authenticate(String key_serial_nr, byte[] msg, DesKey bdk, ICryptoConnection crypto_connection)
            throws XCrypto {
        // This HSM does not support DUKPT MAC authentication, so the call always throws without
        // checking its arguments.
        throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM, "Authenticate MAC with derived key (VISA DUKPT)");
    }

    /**
     * @param key_serial_nr
     *            the key serial number encoded as a null-terminated string of hex digits. Chars are always 64 bits = 16 hex digits
     * @param encrypted_data
     *            the data to be decrypted. Must be a multiple of 8.
     * @param init_vector
     *            the initialization vector (one block long). May be null.
     * @param expected_mac
     *            the MAC to be authenticated.
     * @param data_for_mac_calculation
     *            the data to be MACed.
     * @param encrypt_mode
     *            the encryption mode to use..
     * @param bdk
     *            the BDK of which the BDK value needs to be used to validate the MAC (under KSK).
     * @param crypto_connection
     *            the connection to the MCM HSM.
     * @return the decrypted data.
     * @exception XCrypto
     *                if a cryptographical exception occurs.
     */

    @Override
    public byte[] authenticateAndDecrypt(String key_serial_nr, byte[] encrypted_data, byte[] init_vector,
            byte[] expected_mac, byte[] data_for_mac_calculation, EEncryptionMode encrypt_mode, DesKey bdk,
            ICryptoConnection crypto_connection) throws XCrypto {
        // Used in all exceptions raised by this method and set on HSM failures.
        String operation = "Authenticate and decrypt";
        // Verify the input data.
        DesKeyContents bdk_contents = bdk.getContents();

        // Same BDK checks as PIN translation: non-empty, double length, cryptogram length
        // consistent.
        verifyDesKeyContents(bdk_contents, operation, "BDK");

        //BDK contents verification.
        String bdk_under_ksk = bdk_contents.getValueUnderKsk();

        if (bdk_under_ksk == null) {
            throw new XKeyEmpty(bdk_contents.getName());
        }

        DesKeyLength bdk_length = bdk_contents.getLength();

        if (bdk_length != DesKeyLength.DOUBLE) {
            throw new XKeyLengthError(bdk_contents.getName(), bdk_length, DesKeyLengthSet.ONLY_DOUBLE, operation);
        }

        if (DesKeyLength.getFromCryptogram(bdk_under_ksk) != bdk_length) {
            throw new XInvalidData(bdk_contents.getName(), "key under storage key", "invalid cryptogram length",
                    operation);
        }

        // Only CBC is accepted; a null mode fails here as well.
        if (!EEncryptionMode.CBC.equals(encrypt_mode)) {
            throw new XInvalidData(bdk_contents.getName(), "encryption mode", "invalid encryption mode", operation);
        }

        // The KSN may be at most 20 hex digits (10 bytes); shorter values are padded below. A null
        // KSN throws NullPointerException.
        if (key_serial_nr.length() > 20) {
            throw new XInvalidData(bdk_contents.getName(), "key serial number (KSN)", "the KSN is longer than 10 bytes",
                    operation);
        }

        // A zero-length MAC is allowed and is encoded with MAC length "0" below; only null is
        // rejected.
        if (expected_mac == null) {
            throw new XInvalidData(bdk_contents.getName(), "expected MAC", "the expected MAC is null", operation);
        }

        /*
         * Unpack data_for_mac_calculation as an encrypted_sensitive_data_block stream message and ensure that the
         * encrypted data and init vector match the encrypted data and init vector inside it.
         */
        VolatileEncryptedSensitiveDataBlock encrypted_data_block_stream_message = new VolatileEncryptedSensitiveDataBlock();

        // The checks below compare against the copy inside the data block, so the HSM is never
        // asked to unwrap data that differs from what the caller passed.
        try {
            // Try to unpack the data.
            encrypted_data_block_stream_message.fromMsg(data_for_mac_calculation);

            // Try to extract the individual components from the unpacked message.
            byte[] data_block_encrypted_data = Transform.getData(encrypted_data_block_stream_message
                    .getField("Encrypted Sensitive Data"));
            // Arrays.equals treats two nulls as equal, so a null init_vector matches a block with
            // no initialization vector.
            byte[] data_block_init_vector = Transform.getData(encrypted_data_block_stream_message
                    .getField("Initialization Vector"));

            // Verify that the encrypted data matches that inside the encrypted_sensitive_data_block.
            if (!Arrays.equals(data_block_encrypted_data, encrypted_data)) {
                // The encrypted data passed in must be byte-identical to the block's Encrypted
                // Sensitive Data field.
                throw new XCryptoInvalidEncryptedDataBlock(null, bdk.getName(), "Encrypted data",
                        "Encrypted sensitive data does not correspond with the data provided for MAC calculation",
                        operation);
            }

            // Verify that the init vector matches that inside the encrypted_sensitive_data_block.
            if (!Arrays.equals(data_block_init_vector, init_vector)) {
                // The init vector passed in must be byte-identical to the block's Initialization
                // Vector field.
                throw new XCryptoInvalidEncryptedDataBlock(null, bdk.getName(), "Initialization vector",
                        "Initialization vector does not correspond with the data provided for MAC calculation",
                        operation);
            }
        } catch (XStreamBase e) {
            // Any stream parsing failure is reported as an invalid data block, keeping the cause.
            throw new XCryptoInvalidEncryptedDataBlock(e, bdk.getName(), "Data for MAC calculation",
                    "Could not unpack data for MAC calculation", operation);
        }

        // Unwrap the message with a key derived from the BDK and the KSN.

        McmRequest req = McmMsgFactory.newRequest();

        // Command ID
        req.putField("Message Code", "193");

        // The key type is taken from the BDK contents, which were already verified above.
        String key_type = getMcmKeyType(bdk.getContents());

        // Key type
        req.putField("Key type", key_type);

        // BDK
        req.putField("Key under KSK", bdk_under_ksk);

        // Key parity
        req.putField("Key parity", getMcmKeyParity(bdk_contents.getParity()));

        // Check value
        req.putField("Check value", bdk_contents.getCheckValue());

        // Mode
        req.putField("Derivation mode", DerivationMode._201_DUKPT_ENCR_AND_DUKPT_MAC_V1_V2_V3);

        // KSN
        String padded_ksn = Pack.resize(key_serial_nr, 20, 'F', false);

        // Pad the KSN to the derivation data length
        String derivation_data = Pack.resize(padded_ksn, 48, '0', true);

        // Derivation data
        req.putField("Derivation data", derivation_data);

        // Populate the encrypted sensitive data block field.
        byte[] encrypted_sensitive_data_block = createEncryptedSensitiveDataBlock(data_for_mac_calculation, expected_mac);

        // Message length
        req.putField("Msg length", Integer.toString(encrypted_sensitive_data_block.length));
        // Message
        req.putField("Message", Transform.getString(encrypted_sensitive_data_block));

        // Declared outside the try so the response variable scope matches the send.
        McmResponse rsp;

        try {
            // The request is sent on the BDK; the HSM derives the working key from it and the KSN.
            rsp = sendAndReceive(bdk, req, crypto_connection);

            // Get the returned decrypted data.
            String decrypted_data = rsp.getField("Unwrapped message");

            // The HSM returns the unwrapped message as a string, which is converted back to bytes.
            byte[] decrypted_bytes = Transform.getData(decrypted_data);

            return decrypted_bytes;
        } catch (XMcmCommandFailure x) {
            // The operation is set before rethrowing so both rethrow paths carry it.
            x.setOperation(operation);

            String result_code = x.getFailureCode();

            // Authentication Verification Failed.
            if ("045".equalsIgnoreCase(result_code) || "046".equalsIgnoreCase(result_code)) {
                // Result codes 045 and 046 mean the MAC did not verify and are reported as an
                // authentication failure for this BDK.
                throw new XCryptoMacAuthenticationFailed(x, bdk, operation);
            }
            // Any other HSM result code is rethrown as the original failure.
            throw x;
        }
    }

    /**
     * If data_for_mac_calculation took the form of encrypted_sensitive_data_block, then this method will re-create that data with the new expected_mac
     * data.
     * 
     * @param data_for_mac_calculation
     *            the data provided for MAC calculation.
     * @param expected_mac
     *            the MAC to append.
     * @return the data with the MAC appended.
     */
    private byte[] createEncryptedSensitiveDataBlock(byte[] data_for_mac_calculation, byte[] expected_mac) {

        // Check if data_for_mac_calculation began with 0x33. If it did, then it conforms to the encrypted_sensitive_data_block stream.
        if (data_for_mac_calculation[0] == 51) {
            /*
             * The HSM uses the MAC length byte "0" or "4" or "8" to determine how long the MAC is. ("0" means no MAC appended).
             * The MAC length must correspond with the Msg length, or the command fails.
             */
            byte[] encrypted_sensitive_data_block = new byte[data_for_mac_calculation.length + 2 + expected_mac.length];

            // Copy the existing bytes from data_for_mac_calculation.
            System.arraycopy(data_for_mac_calculation, 0, encrypted_sensitive_data_block, 0, data_for_mac_calculation.length);

            // Append the mac length.
            encrypted_sensitive_data_block[data_for_mac_calculation.length] = (byte) 48;

            // The MAC length is written as ASCII "0", "4" or "8" after a leading ASCII "0"; any
            // length other than 0 or 4 is written as "8".
            if (expected_mac.length == 0) {
                encrypted_sensitive_data_block[data_for_mac_calculation.length + 1] = (byte) 48;
            } else if (expected_mac.length == 4) {
                encrypted_sensitive_data_block[data_for_mac_calculation.length + 1] = (byte) 52;
            } else {
                encrypted_sensitive_data_block[data_for_mac_calculation.length + 1] = (byte) 56;
            }

            // Append the new expected mac.
            System.arraycopy(expected_mac, 0, encrypted_sensitive_data_block, data_for_mac_calculation.length + 2, expected_mac.length);

            // The result is the input, two length characters, then the MAC; for example 20 input
            // bytes and a 4-byte MAC give 26 bytes.
            return encrypted_sensitive_data_block;
        }

        // data_for_mac_calculation does not conform to the encrypted_sensitive_data_block stream message.
        // We can just append the newly generated expected mac onto the existing data.

        // Allocate memory for the data.
        byte[] encrypted_sensitive_data_block = new byte[data_for_mac_calculation.length + expected_mac.length];

        // Copy existing bytes from data_for_mac_calculation.
        System.arraycopy(data_for_mac_calculation, 0, encrypted_sensitive_data_block, 0, data_for_mac_calculation.length);

        // Copy the new expected MAC.
        System.arraycopy(expected_mac, 0, encrypted_sensitive_data_block, data_for_mac_calculation.length, expected_mac.length);

        // Without the leading 0x33 no length characters are added; for example 20 input bytes and
        // a 4-byte MAC give 24 bytes.
        return encrypted_sensitive_data_block;
    }

    /**
     * Calculates the maximum size of the data block that can be authenticated (MACed) in a single call to the HSM.
     * 
     * @param bdk
     *            the key to use for authentication.
     * @param crypto_connection
     *            the connection to the HSM device
     * @return the maximum size of the next data block
     * @throws XCryptoHsmFailure
     *             this feature is not supported on this HSM
     */
    @Override
    public int maxDataSize(DesKey bdk, ICryptoConnection crypto_connection) throws XCrypto {
        // Not supported on this HSM, so the call always throws.
        throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM,
                "Get max data size for authenticating MAC with derived key (VISA DUKPT)");
    }

    /**
     * @param key_serial_nr
     *            the key serial number encoded as a null-terminated string of hex digits. Chars are always 64 bits = 16 hex digits
     * @param data
     *            the data to be encrypted.
     * @param bdk
     *            the EDE (Encrypt-Decrypt-Encrypt) encoded triple-length DES key (i.e. K1+K2+K1).
     * @param encrypt_mode
     *            the encryption mode to use..
     * @param init_vector
     *            the initialization vector (one block long). May be null.
     * @param crypto_connection
     *            the connection to the MCM HSM.
     * @return the data encrypted under the session Pin Encryption Key, PEK which is derived by the BDK and K.S.N.
     * @exception XCryptoHsmFailure
     *                this opration is not supported.
     * 
     * @see IDesBdkImpl#encrypt(String, byte[], DesKey, EEncryptionMode, byte[], ICryptoConnection)
     */
    @Override
    public byte[] encrypt(String key_serial_nr, byte[] data, DesKey bdk, EEncryptionMode encrypt_mode,
            byte[] init_vector, ICryptoConnection crypto_connection) throws XCrypto {
        // Not supported on this HSM, so the call always throws.
        throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM, "Encrypt data block with derived key (VISA DUKPT)");
    }

    /**
     * @param key_serial_nr
     *            the key serial number encoded as a null-terminated string of hex digits. Chars are always 64 bits = 16 hex digits
     * @param data
     *            the data to be decrypted. Must be a multiple of 8.
     * @param bdk
     *            the EDE (Encrypt-Decrypt-Encrypt) encoded triple-length DES key (i.e. K1+K2+K1).
     * @param encrypt_mode
     *            the encryption mode to use..
     * @param init_vector
     *            the initialization vector (one block long). May be null.
     * @param crypto_connection
     *            the connection to the MCM HSM.
     * @return the data decrypted under the session Pin Encryption Key, PEK which is derives by the BDK and KSN.
     * @exception XCrypto
     *                if a cryptographical exception occurs.
     * 
     * @see IDesBdkImpl#decrypt(String, byte[], DesKey, EEncryptionMode, byte[], ICryptoConnection)
     */
    @Override
    public byte[] decrypt(String key_serial_nr, byte[] data, DesKey bdk, EEncryptionMode encrypt_mode,
            byte[] init_vector, ICryptoConnection crypto_connection) throws XCrypto {
        // Not supported on this HSM, so the call always throws.
        throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM, "Decrypt data block with derived key (VISA DUKPT)");
    }

    /**
     * Derivation mode identifiers used in MCM commands.
     */
    static class DerivationMode {

        /**
         * Declared next to mode 201, but only 201 is sent by authenticateAndDecrypt.
         */
        public static final String _73_DUKPT_ENCR_AND_DUKPT_MAC = "73";
        /**
         * Sent as the Derivation mode field of command 193.
         */
        public static final String _201_DUKPT_ENCR_AND_DUKPT_MAC_V1_V2_V3 = "201";
    }

}
