package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.PinBlockFormat;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XInvalidPinBlock;
import belvidor.realtime.sdk.crypto.XKeyEmpty;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XPossibleKeySyncError;

/**
 * IPEK key implementation for MCM HSM.
 */
public class McmDesIpekImpl extends McmDesKeyImpl {
    // public methods -----------------------------------------------------------------------------------------------------------------------------------

    /**
     * @param key_serial_nr
     *            the key serial number encoded as a null-terminated string of hex digits. Chars are always 64 bits = 16 hex digits
     * @param enc_pin_block
     *            the PIN block encrypted under KWP.
     * @param kwp
     *            the KWP to encrypt the translated PIN block under.
     * @param pan
     *            the primary account number in his case of padded hex format. NB. If PAN is less than 12 digits then it should be padded with 0's on the left.
     * @param ipek
     *            the IPEK from which the PIN encryption key is derived.
     * @param crypto_connection
     *            the connection to the MCM HSM.
     * @return the PIN block encrypted under KWP.
     * @exception XCrypto
     *                if a cryptographical exception occurs.
     * @exception XPossibleKeySyncError
     *                if a possible key sync error occurred.
     */
    public String translateDukptPin(String key_serial_nr, String enc_pin_block, DesKey kwp, String pan, DesKey ipek,
            ICryptoConnection crypto_connection) throws XCrypto, XPossibleKeySyncError {
        // Both contents are fetched up front so every later check and request field reads one
        // snapshot of each key.
        DesKeyContents kwp_contents = kwp.getContents();
        DesKeyContents ipek_contents = ipek.getContents();

        // This text is passed to every exception thrown below and set on HSM failures.
        String operation = "PIN Translation";

        /*
         * Start input data verification
         */

        verifyDesKeyContents(ipek_contents, operation, "IPEK");
        // The IPEK is verified before the KWP, so when both are bad the IPEK error is the one
        // reported.
        verifyDesKeyContents(kwp_contents, operation, "KWP");

        //IPEK contents verification
        String ipek_under_ksk = ipek_contents.getValueUnderKsk();
        if (ipek_under_ksk == null) {
            throw new XKeyEmpty(ipek_contents.getName());
        }
        DesKeyLength ipek_length = ipek_contents.getLength();
        // Unlike the BDK path, only a single-length IPEK is accepted.
        if (ipek_length != DesKeyLength.SINGLE) {
            throw new XKeyLengthError(ipek_contents.getName(), ipek_length, DesKeyLengthSet.ONLY_SINGLE, operation);
        }
        // The declared length must agree with the length implied by the cryptogram.
        if (DesKeyLength.getFromCryptogram(ipek_under_ksk) != ipek_length) {
            throw new XInvalidData(ipek_contents.getName(), "key under storage key", "invalid cryptogram length",
                    operation);
        }
        //Data contents verification
        if (key_serial_nr.length() != 16) {
            // The KSN must be exactly 16 hex digits; a null KSN throws NullPointerException here.
            throw new XInvalidData(ipek_contents.getName(), "key serial number (KSN)", "it is not 16 digits", operation);
        }
        if (enc_pin_block.length() != 16) {
            // The encrypted PIN block must be exactly 16 hex digits, one 8-byte DES block.
            throw new XInvalidPinBlock(ipek_contents.getName(), "PIN block is not 16 digits", operation);
        }
        if (pan == null) {
            // Only null is rejected; an empty PAN passes on to buildPinBlockAdditionalData.
            throw new XInvalidData(ipek_contents.getName(), "PAN", "PAN is empty", operation);
        }
        //KWP contents verification
        String kwp_under_ksk = kwp_contents.getValueUnderKsk();
        if (kwp_under_ksk == null) {
            throw new XKeyEmpty(kwp_contents.getName());
        }
        DesKeyLength kwp_length = kwp_contents.getLength();
        // Single and double KWPs are allowed; triple is rejected.
        if (kwp_length == DesKeyLength.TRIPLE) {
            throw new XKeyLengthError(kwp_contents.getName(), kwp_length, null, operation);
        }
        if (DesKeyLength.getFromCryptogram(kwp_under_ksk) != kwp_length) {
            throw new XInvalidData(kwp_contents.getName(), "key under storage key", "invalid cryptogram length",
                    operation);
        }

        /*
         * End input data verification
         */

        // create request
        McmRequest req = McmMsgFactory.newRequest();

        // 049 - Translate PIN from IPEK to DES key
        // 121 - Translate DUKPT Encrypted PIN Block to Encrypted PIN under KEK
        // If KWP length is 8 bytes we use 049 command, otherwise 121.
        String msg_code;
        // Command 049 is chosen by KWP length alone; the IPEK key type specific info is not
        // consulted here.
        if (kwp_length == DesKeyLength.SINGLE) {
            msg_code = "049";
        } else {
            msg_code = "121";
        }
        req.putField("Message Code", msg_code);

        // Source key format space ID
        req.putField("Src key space", getMcmKeySpaceId(ipek_contents.getVariantType()));

        // Destination key format space ID.
        req.putField("Dst key space", getMcmKeySpaceId(kwp_contents.getVariantType()));

        // Key serial number
        req.putField("Key serial nr", key_serial_nr);

        // Source key
        req.putField("IPEK", ipek_under_ksk);

        // Source key parity
        req.putField("IPEK parity", getMcmKeyParity(ipek_contents.getParity()));

        // Source key check value
        req.putField("IPEK check value", ipek_contents.getCheckValue());

        // Destination key
        req.putField("Dst key", kwp_under_ksk);

        // Destination key parity
        req.putField("Dst key parity", getMcmKeyParity(kwp_contents.getParity()));

        // Destination key check value
        req.putField("Dst check value", kwp_contents.getCheckValue());

        // Unlike the BDK path, the source PIN block format follows the IPEK's own setting.
        PinBlockFormat src_pin_format = ipek_contents.getPinBlockFormat();
        PinBlockFormat dst_pin_format = kwp_contents.getPinBlockFormat();
        req.putField("Src PIN block format", getMcmPinBlockFormat(src_pin_format));
        req.putField("Dst PIN block format", getMcmPinBlockFormat(dst_pin_format));

        req.putField("Src additional data", McmDesKwpImpl.buildPinBlockAdditionalData(pan, src_pin_format));
        req.putField("Dst additional data", McmDesKwpImpl.buildPinBlockAdditionalData(pan, dst_pin_format));

        // EPB to translate
        req.putField("Pin block", enc_pin_block);

        // msg_code only ever holds one of the two literals set above, so this branch runs exactly
        // when 121 was chosen.
        if (msg_code == "121") {
            // Source encryption method
            req.putField("Src encryption", "2");

            // Source key
            req.putField("Src key", "00000000000000000000000000000000");

            // Source key parity
            req.putField("Src key parity", "0");

            // Source key check value
            req.putField("Src check value", "00000000");

            // BDK
            req.putField("BDK", "00000000000000000000000000000000");

            // BDK parity
            req.putField("BDK parity", "0");

            // BDK check value
            req.putField("BDK check value", "00000000");

            // Destination key size
            req.putField("Dst key size", getMcmKeyLength(kwp_length));
        }

        McmResponse rsp;

        try {
            /*
             * The request is sent on the IPEK, while the request carries the KWP as the destination key.
             */
            rsp = sendAndReceive(ipek, req, crypto_connection);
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
}
