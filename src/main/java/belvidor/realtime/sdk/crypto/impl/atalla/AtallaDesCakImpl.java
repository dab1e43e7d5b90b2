/*
 * Builds and sends card authentication key commands to the HSM: EMV request-cryptogram validation,
 * response-cryptogram generation, dynamic card verification value checks and a partial-cryptogram
 * check. Each public method validates its arguments, checks that the key is double length (the
 * ARPC paths also call the inherited verifyDesKeyContents with type "CAK"), fills a named-field
 * AtallaRequest, sends it through the inherited sendAndReceive and reads a response field. Two
 * generateARPC overloads build their own command; the other two delegate to the matching
 * validateCryptogram overload and only translate its failure. The private helpers pad hex
 * transaction data and track data to multiples of 16 characters. The class keeps no instance
 * state, so calls have no required order.
 */
package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesCakImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoImplError;
import belvidor.realtime.sdk.crypto.XCryptoOperationFailure;
import belvidor.realtime.sdk.crypto.XCryptogramInvalid;
import belvidor.realtime.sdk.crypto.XInvalidConfigData;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Defines operations that can be performed on DES card authentication keys (extends AtallaDesKeyImpl).
 *
 */
public class AtallaDesCakImpl extends AtallaDesKeyImpl implements IDesCakImpl {

    /*
     *  (non-Javadoc)
     * @see belvidor.realtime.sdk.crypto.IDesCakImpl#validateCryptogram(byte[], java.lang.String, java.lang.String,
     * java.lang.String,
     *      byte[],byte[],byte[],byte[],belvidor.realtime.sdk.crypto.DesKey,
     * belvidor.realtime.sdk.crypto.ICryptoConnection)
     */
    @Override
    public byte[] validateCryptogram(byte[] cryptogram, String emvSchemeId, String pan, String seqNum, byte[] atc, byte[] un,
            byte[] tranData, byte[] arc, DesKey key, ICryptoConnection cryptoConnection) throws XCrypto {

        // Validate parameters...
        //
        if (cryptogram.length < 8) { throw new XCryptoImplError(
                "The cryptogram must be 16 hexadecimal characters represented as binary data.", HsmType.ATALLA); }

        // Only the strings "0" and "1" pass; a null scheme ID fails earlier with a
        // NullPointerException because equals is called on it.
        if (!emvSchemeId.equals("0") && !emvSchemeId.equals("1")) { throw new XCryptoImplError(
                String.format("The EMV scheme ID must be either '%s' or '%s'.", "0", "1"), HsmType.ATALLA); }

        // Only an empty PAN is rejected here; its characters are not checked, and a null PAN
        // throws a NullPointerException from length().
        if (pan.length() < 1) { throw new XCryptoImplError("The application PAN must be at least 1 digit long.", HsmType.ATALLA); }

        // The sequence number is optional: null skips both this check and the request field, one
        // character is rejected, and two or more characters pass here and are resized to two
        // characters later.
        if (seqNum != null && seqNum.length() < 2) { throw new XCryptoImplError("The application PAN sequence number must be 2 digits long.",
                HsmType.ATALLA); }

        // For EMV scheme '1' (Visa CVN18), we also need diversification data...
        //
        String derivationType = AtallaMsg.DerivationTypeEmvValidation.fromBelvidorEmvScheme(emvSchemeId);
        // The derivation type comes from the scheme ID through AtallaMsg; only when it is "0" are
        // the ATC and UN checked, because only then are they joined into the diversification data
        // below, which needs exactly 2 + 4 bytes.
        if (derivationType.equals("0")) {

            // Validate parameters...
            //
            if (atc.length != 2) { throw new XCryptoImplError(
                    "For EMV scheme '1', the application transaction counter (ATC) must be 4 hexadecimal characters represented "
                            + "as binary data.", HsmType.ATALLA); }

            // Four bytes give eight hex characters, which with the four-character ATC and the
            // "0000" filler make the 16-character diversification block.
            if (un.length != 4) { throw new XCryptoImplError(
                    "For EMV scheme '1', the unpredictable number (UN) must be 8 hexadecimal characters represented as "
                            + "binary data", HsmType.ATALLA); }

        }

        // Validate common parameters...
        //
        if (arc.length < 2) { throw new XCryptoImplError(
                "The authorization response code (ARC) must be 4 hexadecimal characters represented as binary data.", HsmType.ATALLA); }

        // Check that key is a CAK...
        //
        DesKeyContents keyContents = key.getContents();
        // The same operation label goes to the key check and to sendAndReceive, so a failure at
        // either point names the same operation.
        String operation = "Verify ARQC";
        // The key type is checked only after every argument has passed, so bad input is reported
        // before the key's contents are used.
        verifyDesKeyContents(keyContents, "validateCryptogram", "CAK", operation);
        // Only double-length keys are accepted; the exception carries the key name, its actual
        // length value and the expected length.
        if (keyContents.getLength() != DesKeyLength.DOUBLE) { throw new XInvalidConfigData(keyContents.getName(), "Key Length", (keyContents
                .getLength()).getValue(), (DesKeyLength.DOUBLE).toString()); }

        // Compose a request message...
        //
        AtallaRequest req = new AtallaRequest();
        // Command 350 is shared by every validate and generate ARPC path in this class; the
        // derivation type and the fields that follow tell the paths apart.
        req.putField("Command", "350");
        req.putField("Derivation type", derivationType);
        // The issuer master key is sent in its form under the KSK, as returned by
        // getValueUnderKsk.
        req.putField("Issuer master key", keyContents.getValueUnderKsk());
        req.putField("Application PAN", pan);

        if (seqNum != null) {
            // The sequence number is resized to two characters with '0' as the fill; the check
            // above guarantees at least two characters come in.
            String hsmSeqNum = Pack.resize(seqNum, 2, '0', false);
            req.putField("Application PAN sequence number", hsmSeqNum);
        }

        // Prepare 8-byte diversification data only if it is for EMV scheme
        // Visa CVN18.
        //
        if (derivationType.equals("0")) {
            // ATC hex, four zeros, then UN hex: for example ATC {0x00,0x15} and UN
            // {0x12,0x34,0x56,0x78} give "0015000012345678", 16 hex characters.
            req.putField("Diversification data", Transform.getString(Transform.fromBinDataToHexData(atc)) + "0000"
                    + Transform.getString(Transform.fromBinDataToHexData(un)));
        }

        // Every cryptogram byte is sent as hex; the length check rejects fewer than 8 bytes but
        // does not trim longer input.
        req.putField("Authorization request cryptogram", Transform.getString(Transform.fromBinDataToHexData(cryptogram)));
        // Transaction data goes through padTranData, which right-fills its hex form to a multiple
        // of 16 characters, or yields null for a null array.
        req.putField("Padded data block", padTranData(tranData));
        // The ARC is sent as hex; at least two bytes are required, so at least four characters.
        req.putField("Authorization response code", Transform.getString(Transform.fromBinDataToHexData(arc)));

        // Send message and get response...
        //
        AtallaResponse rsp = sendAndReceive(key, req, cryptoConnection, operation);

        // Get values from response...
        //
        if (!rsp.isFieldSet("Authorization response cryptogram")) { throw new XCryptogramInvalid(cryptogram); }

        // A response without an ARPC field has already thrown XCryptogramInvalid on the line
        // above; otherwise the hex ARPC is decoded to the returned bytes.
        return Transform.getData(Transform.fromHexToBin(rsp.getField("Authorization response cryptogram")));
    }

    /*
     *  (non-Javadoc)
     * @see belvidor.realtime.sdk.crypto.IDesCakImpl#validateCryptogram(byte[], java.lang.String, java.lang.String,
     * java.lang.String, java.lang.String,java.lang.String, byte[],
     *      byte[],byte[],byte[],belvidor.realtime.sdk.crypto.DesKey,
     * belvidor.realtime.sdk.crypto.ICryptoConnection)
     */
    @Override
    public byte[] validateCryptogram(byte[] cryptogram, String arpcGenerationMethod, String masterKeyDerivationMethod,
            String sessionKeyDerivationMethod, String pan, String seqNum, byte[] diversificationData, byte[] tranData, byte[] arcOrCsu,
            byte[] authData, DesKey key, ICryptoConnection cryptoConnection) throws XCrypto {

        // Validate parameters...
        //
        if (cryptogram.length < 8) { throw new XCryptoImplError(
                "The cryptogram must be 16 hexadecimal characters represented as binary data.", HsmType.ATALLA); }

        // The constant-first equals makes a null method fail this check with the same message
        // instead of a NullPointerException.
        if (!("1".equals(arpcGenerationMethod) || "2".equals(arpcGenerationMethod))) { throw new XCryptoImplError(
                String.format("The ARPC generation method must be either '%s' or '%s'.", "1",
                        "2"), HsmType.ATALLA); }

        // Method "A" sends the PAN unchanged and "B" prefixes it with "B" in the request; any
        // other value, including null, is rejected.
        if (!("A".equals(masterKeyDerivationMethod) || "B".equals(masterKeyDerivationMethod))) { throw new XCryptoImplError(
                String.format("The master key derivation method must be either '%s' or '%s'.", "A",
                        "B"), HsmType.ATALLA); }

        // Only "COMMON" passes, and the value is not used again after this check.
        if (!"COMMON".equals(sessionKeyDerivationMethod)) { throw new XCryptoImplError(
                String.format("The session key derivation method must be '%s'.", "COMMON"), HsmType.ATALLA); }

        if (pan.length() < 1) { throw new XCryptoImplError("The application PAN must be at least 1 digit long.", HsmType.ATALLA); }

        // The same optional, at least two characters rule applies as in the scheme-ID overload.
        if (seqNum != null && seqNum.length() < 2) { throw new XCryptoImplError("The application PAN sequence number must be 2 digits long.",
                HsmType.ATALLA); }

        // Diversification data should always be described here as AC or ATC
        // so it is always a 2 byte array.
        //
        if (diversificationData.length != 2) { throw new XCryptoImplError(
                "The diversification data must be 4 hexadecimal characters represented as binary data.", HsmType.ATALLA); }

        // Validate according to ARPC generation method...
        //
        if ("1".equals(arpcGenerationMethod) && arcOrCsu.length != 2) { throw new XCryptoImplError(
                String.format(
                        "For ARPC generation method '%s', the authorization response code (ARC) must be 4 hexadecimal characters represented as binary.",
                        "1"), HsmType.ATALLA); }

        // Method 1 already required a two-byte ARC above; method 2 instead requires four bytes of
        // CSU and allows optional authentication data of up to eight bytes.
        if ("2".equals(arpcGenerationMethod)) {

            // For all Method 2 CSU data must be 4 bytes...
            //
            if (arcOrCsu.length != 4) { throw new XCryptoImplError(String.format(
                    "For ARPC geneation method '%s', the card status update (CSU) data must be 8 hexadecimal characters "
                            + "represented as binary.", "2"), HsmType.ATALLA); }

            // Authentication data is at most 8 bytes...
            //
            if (authData != null && authData.length > 8) { throw new XCryptoImplError(String.format(
                    "For ARPC generation method '%s', the maximum size of the authentication data is 16 hexadecimal characters "
                            + "represented as binary.", "2"), HsmType.ATALLA); }
        }

        // Check that key is a CAK...
        //
        DesKeyContents keyContents = key.getContents();
        // The same "Verify ARQC" label as the other overload, shared by the key check and the
        // send.
        String operation = "Verify ARQC";
        verifyDesKeyContents(keyContents, "validateCryptogram", "CAK", operation);
        if (keyContents.getLength() != DesKeyLength.DOUBLE) { throw new XInvalidConfigData(keyContents.getName(), "Key Length", (keyContents
                .getLength()).getValue(), (DesKeyLength.DOUBLE).toString()); }

        // Compose a request message...
        //
        AtallaRequest req = new AtallaRequest();
        req.putField("Command", "350");
        // The derivation type is fixed at "2" for both ARPC methods; the methods differ only in
        // what is put in the response-code field and how the result is built.
        req.putField("Derivation type", "2");
        req.putField("Issuer master key", keyContents.getValueUnderKsk());

        if ("B".equals(masterKeyDerivationMethod)) {
            // For method B the literal "B" is placed before the PAN, for example "B" plus
            // "5413330000000001" gives "B5413330000000001".
            req.putField("Application PAN", "B" + pan);
        }
        else {
            req.putField("Application PAN", pan);
        }

        if (seqNum != null) {
            // Resized to two characters with '0' fill, as in the other overload.
            String hsmSeqNum = Pack.resize(seqNum, 2, '0', false);
            req.putField("Application PAN sequence number", hsmSeqNum);
        }

        // Pad with 12 zeros on the right.
        //
        req.putField("Diversification data", Transform.getString(Transform.fromBinDataToHexData(diversificationData))
                + "000000000000");

        // Whole cryptogram as hex; inputs longer than 8 bytes are passed through untrimmed.
        req.putField("Authorization request cryptogram", Transform.getString(Transform.fromBinDataToHexData(cryptogram)));
        // padTranData returns null for null transaction data, so the field value is then null.
        req.putField("Padded data block", padTranData(tranData));

        // Method 1 does not involve authentication data.
        //
        if ("1".equals(arpcGenerationMethod)) {
            // Method 1 sends the two-byte ARC as four hex characters.
            req.putField("Authorization response code", Transform.getString(Transform.fromBinDataToHexData(arcOrCsu)));
        }

        if ("2".equals(arpcGenerationMethod)) {

            // Without authentication data only the CSU is sent (eight hex characters); with it the
            // field is CSU hex followed by the data's hex, for example 4 + 8 bytes give 24
            // characters.
            if (authData == null) {
                // Method 2A does not involve authentication data.
                //
                req.putField("Authorization response code", Transform.getString(Transform.fromBinDataToHexData(arcOrCsu)));
            }
            else {
                // Method 2B. Authentication data is appended to CSU data
                //
                req.putField("Authorization response code", Transform.getString(Transform.fromBinDataToHexData(arcOrCsu))
                        + Transform.getString(Transform.fromBinDataToHexData(authData)));
            }
        }

        // Send message and get response...
        //
        AtallaResponse rsp = sendAndReceive(key, req, cryptoConnection, operation);

        // Get values..
        //
        if (!rsp.isFieldSet("Authorization response cryptogram")) { throw new XCryptogramInvalid(cryptogram); }

        // Method 1 returns the decoded ARPC alone; method 2 appends the CSU hex before decoding,
        // so the result is the ARPC bytes followed by the four CSU bytes.
        if ("1".equals(arpcGenerationMethod)) {
            // Method 1
            //
            return Transform.getData(Transform.fromHexToBin(rsp.getField("Authorization response cryptogram")));
        }
        else {
            // Method 2
            // Append CSU to ARPC
            //
            return Transform.getData(Transform.fromHexToBin(rsp.getField("Authorization response cryptogram")
                    + Transform.getString(Transform.fromBinDataToHexData(arcOrCsu))));
        }
    }

    /*
     *  (non-Javadoc)
     * @see belvidor.realtime.sdk.crypto.IDesCakImpl#generateARPC(byte[],
     * java.lang.String, java.lang.String, java.lang.String, byte[], byte[], byte[],
     *     belvidor.realtime.sdk.crypto.DesKey,
     * belvidor.realtime.sdk.crypto.ICryptoConnection)
     */
    @Override
    public byte[] generateARPC(byte[] cryptogram, String emvSchemeId, String pan, String seqNum, byte[] atc, byte[] un, byte[] arc,
            DesKey key, ICryptoConnection cryptoConnection) throws XCrypto {

        // Validate parameters...
        //
        if (cryptogram.length < 8) { throw new XCryptoImplError(
                "The cryptogram must be 16 hexadecimal characters represented as binary data.", HsmType.ATALLA); }

        // Only scheme "0" is accepted here; the derivation type sent is fixed at "3" and does not
        // come from the scheme mapping.
        if (!emvSchemeId.equals("0")) { throw new XCryptoImplError(String.format("The EMV scheme ID must be '%s'.", "0"),
                HsmType.ATALLA); }

        // Only an empty PAN is rejected; a null PAN throws a NullPointerException from length().
        if (pan.length() < 1) { throw new XCryptoImplError("The application PAN must be at least 1 digit long.", HsmType.ATALLA); }

        if (seqNum != null && seqNum.length() < 2) { throw new XCryptoImplError("The application PAN sequence number must be 2 digits long.",
                HsmType.ATALLA); }

        // At least two ARC bytes are required; longer values pass and are sent whole, in both
        // response-code fields below.
        if (arc.length < 2) { throw new XCryptoImplError(
                "The authorization response code (ARC) must be 4 hexadecimal characters represented as binary data.", HsmType.ATALLA); }

        // Check that key is a CAK...
        //
        DesKeyContents keyContents = key.getContents();
        // The label "Generate ARPC" is used for both the key check and the send.
        String operation = "Generate ARPC";
        verifyDesKeyContents(keyContents, "generateARPC", "CAK", operation);
        if (keyContents.getLength() != DesKeyLength.DOUBLE) { throw new XInvalidConfigData(keyContents.getName(), "Key Length", (keyContents
                .getLength()).getValue(), (DesKeyLength.DOUBLE).toString()); }

        // Compose a request message...
        //
        AtallaRequest req = new AtallaRequest();

        req.putField("Command", "350");
        // A fixed derivation type "3" is sent, with no diversification data field.
        req.putField("Derivation type", "3");
        req.putField("Issuer master key", keyContents.getValueUnderKsk());
        req.putField("Application PAN", pan);

        if (seqNum != null) {
            // Resized to two characters with '0' fill when a sequence number is given.
            String hsmSeqNum = Pack.resize(seqNum, 2, '0', false);
            req.putField("Application PAN sequence number", hsmSeqNum);
        }

        // The cryptogram is sent as hex, all bytes included.
        req.putField("Authorization request cryptogram", Transform.getString(Transform.fromBinDataToHexData(cryptogram)));

        // Send a block of zeros as padded data.
        //
        req.putField("Padded data block", "0000000000000000");

        // Send the response code value to both 'Authorisation response code'
        // and 'Failure response code'.
        //
        req.putField("Authorization response code", Transform.getString(Transform.fromBinDataToHexData(arc)));
        // The same ARC hex is set as both the authorization and the failure response code.
        req.putField("Failure response code", Transform.getString(Transform.fromBinDataToHexData(arc)));

        AtallaResponse rsp = sendAndReceive(key, req, cryptoConnection, operation);

        // The ARPC field is read directly; unlike the validate path, no isFieldSet check precedes
        // it.
        return Transform.getData(Transform.fromHexToBin(rsp.getField("Authorization response cryptogram")));
    }

    /*
     *  (non-Javadoc)
     * @see belvidor.realtime.sdk.crypto.IDesCakImpl#generateARPC(byte[], java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, byte[], byte[], byte[], belvidor.realtime.sdk.crypto.DesKey, belvidor.realtime.sdk.crypto.ICryptoConnection)
     */
    @Override
    public byte[] generateARPC(byte[] cryptogram, String arpcGenerationMethod, String masterKeyDerivationMethod,
            String sessionKeyDerivationMethod, String pan, String seqNum, byte[] diversificationData, byte[] arcOrCsu,
            byte[] authData, DesKey key, ICryptoConnection cryptoConnection) throws XCrypto {

        // Validate parameters...
        //
        if (cryptogram.length < 8) { throw new XCryptoImplError(
                "The cryptogram must be 16 hexadecimal characters represented as binary data.", HsmType.ATALLA); }

        // Only method "1" is allowed, so the ARC length check below always applies and the
        // method-2 CSU path is not reachable here.
        if (!"1".equals(arpcGenerationMethod)) { throw new XCryptoImplError(String.format(
                "The ARPC generation method must be '%s'.", "1"), HsmType.ATALLA); }

        // Methods "A" and "B" are accepted; "B" changes only the PAN field.
        if (!("A".equals(masterKeyDerivationMethod) || "B".equals(masterKeyDerivationMethod))) { throw new XCryptoImplError(
                String.format("The master key derivation method must be either '%s' or '%s'.", "A",
                        "B"), HsmType.ATALLA); }

        // Only "COMMON" passes; the value is not used afterwards.
        if (!"COMMON".equals(sessionKeyDerivationMethod)) { throw new XCryptoImplError(
                String.format("The session key derivation method must be '%s'.", "COMMON"), HsmType.ATALLA); }

        // Empty PANs are rejected; content is not checked.
        if (pan.length() < 1) { throw new XCryptoImplError("The application PAN must be at least 1 digit long.", HsmType.ATALLA); }

        // Null skips the sequence number, one character is rejected.
        if (seqNum != null && seqNum.length() < 2) { throw new XCryptoImplError("The application PAN sequence number must be 2 digits long.",
                HsmType.ATALLA); }

        // Diversification data should always be described here as AC or ATC
        // so it is always a 2 byte array.
        //
        if (diversificationData.length != 2) { throw new XCryptoImplError(
                "The diversification data must be 4 hexadecimal characters represented as binary data.", HsmType.ATALLA); }

        // Validate according to ARPC generation method...
        //
        if ("1".equals(arpcGenerationMethod) && arcOrCsu.length != 2) { throw new XCryptoImplError(
                String.format(
                        "For ARPC generation method '%s', the authorization response code (ARC) must be 4 hexadecimal characters represented as binary.",
                        "1"), HsmType.ATALLA); }

        // Confirm that authentication data is not present.
        //
        if (authData != null && authData.length > 0) { throw new XCryptoImplError(String.format(
                "For ARPC generation method '%s', there should not be any authentication data present.", "1"),
                HsmType.ATALLA); }

        // Check that key is a CAK...
        //
        DesKeyContents keyContents = key.getContents();
        // The "Generate ARPC" label is shared by the key check and the send.
        String operation = "Generate ARPC";
        verifyDesKeyContents(keyContents, "generateARPC", "CAK", operation);
        if (keyContents.getLength() != DesKeyLength.DOUBLE) { throw new XInvalidConfigData(keyContents.getName(), "Key Length", (keyContents
                .getLength()).getValue(), (DesKeyLength.DOUBLE).toString()); }

        // Compose a request message...
        //
        AtallaRequest req = new AtallaRequest();
        req.putField("Command", "350");
        // Derivation type "2", as in the method-based validate overload, but with a zero data
        // block and both response-code fields set.
        req.putField("Derivation type", "2");
        req.putField("Issuer master key", keyContents.getValueUnderKsk());

        if ("B".equals(masterKeyDerivationMethod)) {
            // For method B the PAN is prefixed with the literal "B".
            req.putField("Application PAN", "B" + pan);
        }
        else {
            req.putField("Application PAN", pan);
        }

        if (seqNum != null) {
            String hsmSeqNum = Pack.resize(seqNum, 2, '0', false);
            // Resized to two characters with '0' fill.
            req.putField("Application PAN sequence number", hsmSeqNum);
        }

        // Pad with 12 zeros on the right.
        //
        req.putField("Diversification data", Transform.getString(Transform.fromBinDataToHexData(diversificationData))
                + "000000000000");

        // The cryptogram is sent as hex.
        req.putField("Authorization request cryptogram", Transform.getString(Transform.fromBinDataToHexData(cryptogram)));

        // Send a block of zeros as padded data.
        //
        req.putField("Padded data block", "0000000000000000");

        // This is Method 1.
        // Send the response code value to both 'Authorisation response code'
        // and 'Failure response code'.
        //
        req.putField("Authorization response code", Transform.getString(Transform.fromBinDataToHexData(arcOrCsu)));
        // The two-byte ARC, four hex characters, is sent as the failure response code as well.
        req.putField("Failure response code", Transform.getString(Transform.fromBinDataToHexData(arcOrCsu)));

        AtallaResponse rsp = sendAndReceive(key, req, cryptoConnection, operation);

        // The ARPC field is decoded from hex without first checking that it is present.
        return Transform.getData(Transform.fromHexToBin(rsp.getField("Authorization response cryptogram")));
    }

    /*
     *  (non-Javadoc)
     * @see belvidor.realtime.sdk.crypto.IDesCakImpl#generateARPC(byte[],
     * java.lang.String, java.lang.String, java.lang.String, byte[],byte[],byte[],byte[],
     *     belvidor.realtime.sdk.crypto.DesKey,
     * belvidor.realtime.sdk.crypto.ICryptoConnection)
     */
    @Override
    public byte[] generateARPC(byte[] cryptogram, String emvSchemeId, String pan, String seqNum, byte[] atc, byte[] un, byte[] tranData,
            byte[] arc, DesKey key, ICryptoConnection cryptoConnection) throws XCrypto {

        // The validate path computes the ARPC too, so this overload returns exactly what
        // validateCryptogram returns, including its argument checks and key checks.
        try {

            // This calls validate cryptogram because it is the same operation as
            // generate ARPC only difference here is that we catch the failure
            // response and throw its own failure response.
            //
            return validateCryptogram(cryptogram, emvSchemeId, pan, seqNum, atc, un, tranData, arc, key, cryptoConnection);

        }
        catch (XCryptogramInvalid xci) {
            // Only an invalid-cryptogram result is rewrapped as an operation failure on this key;
            // argument, key and HSM errors propagate unchanged.
            throw new XCryptoOperationFailure(xci, key, "generate ARPC");
        }

    }

    /*
     *  (non-Javadoc)
     * @see belvidor.realtime.sdk.crypto.IDesCakImpl#generateARPC(byte[], java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, byte[], byte[], byte[], byte[], belvidor.realtime.sdk.crypto.DesKey, belvidor.realtime.sdk.crypto.ICryptoConnection)
     */
    @Override
    public byte[] generateARPC(byte[] cryptogram, String arpcGenerationMethod, String masterKeyDerivationMethod,
            String sessionKeyDerivationMethod, String pan, String seqNum, byte[] diversificationData, byte[] tranData, byte[] arcOrCsu,
            byte[] authData, DesKey key, ICryptoConnection cryptoConnection) throws XCrypto {

        // Delegates to the method-based validate overload, so both ARPC methods, the CSU handling
        // and authentication data are accepted here too.
        try {

            // This calls validate cryptogram because it is the same operation as
            // generate ARPC. the only difference here is that we catch the failure
            // response and throw its own failure response.
            //
            return validateCryptogram(cryptogram, arpcGenerationMethod, masterKeyDerivationMethod, sessionKeyDerivationMethod, pan,
                    seqNum, diversificationData, tranData, arcOrCsu, authData, key, cryptoConnection);

        }
        catch (XCryptogramInvalid xci) {
            // XCryptogramInvalid becomes XCryptoOperationFailure labelled "generate ARPC"; every
            // other XCrypto passes through.
            throw new XCryptoOperationFailure(xci, key, "generate ARPC");
        }
    }

    /*
     * (non-Javadoc)
     * @see belvidor.realtime.sdk.crypto.IDesCakImpl#validateVisaDynamicCvv(java.lang.String, java.lang.String, byte[], byte[], byte[], belvidor.realtime.sdk.crypto.DesKey, belvidor.realtime.sdk.crypto.ICryptoConnection)
     */
    @Override
    public boolean validateVisaDynamicCvv(String pan, String expiryDate, byte[] src, byte[] atc, byte[] dcvv, DesKey key,
            ICryptoConnection cryptoConnection) throws XCrypto {

        // Check the key length...
        //
        DesKeyContents keyContents = key.getContents();

        // Only the key length is checked on this path; verifyDesKeyContents is not called, and
        // none of the other arguments are validated.
        if (keyContents.getLength() != DesKeyLength.DOUBLE) { throw new XInvalidConfigData(keyContents.getName(), "Key Length", (keyContents
                .getLength()).getValue(), (DesKeyLength.DOUBLE).toString()); }

        // Compose a request message...
        //
        AtallaRequest req = new AtallaRequest();
        // Command 357 checks the dCVV and answers with a verification indicator rather than a
        // cryptogram.
        req.putField("Command", "357");
        req.putField("Issuer master key", keyContents.getValueUnderKsk());
        req.putField("Application PAN", pan);
        // The sequence number is always sent as "00"; this method takes none.
        req.putField("Application PAN sequence number", "00");
        req.putField("Expiry Date", expiryDate);
        // The service restriction code and the dCVV are sent through Transform.getString directly,
        // not converted to hex like the cryptogram paths.
        req.putField("Service Restriction Code", Transform.getString(src));
        // The ATC is converted with Transform.getString and resized to four characters with '0'
        // fill, the same call shape used for the two-character sequence number.
        req.putField("ATC", Pack.resize(Transform.getString(atc), 4, '0', false));
        req.putField("dCVV", Transform.getString(dcvv));

        // This sendAndReceive overload takes no operation label.
        AtallaResponse rsp = sendAndReceive(key, req, cryptoConnection);

        // Get the verification indicator Y/N
        //
        String verification_indicator = rsp.getField("Verification indicator");
        // Only an exact "Y" yields true; "N", any other value or a null field yields false.
        return "Y".equals(verification_indicator);
    }

    /*
     * (non-Javadoc)
     * @see belvidor.realtime.sdk.crypto.IDesCakImpl#validatePayPassCvc3(byte[], java.lang.String, byte[], byte[], byte[], byte[], byte[],java.lang.String, belvidor.realtime.sdk.crypto.DesKey, belvidor.realtime.sdk.crypto.ICryptoConnection)
     */
    @Override
    public boolean validatePayPassCvc3(byte[] version, String pan, byte[] seqNr, byte[] ivcvc3, byte[] trackData, byte[] un, byte[] atc,
            String cvc3, DesKey key, ICryptoConnection cryptoConnection) throws XCrypto {

        // Check the key length...
        //
        DesKeyContents keyContents = key.getContents();
        // Only the key length is checked before the request is built.
        if (keyContents.getLength() != DesKeyLength.DOUBLE) { throw new XInvalidConfigData(keyContents.getName(), "Key Length", (keyContents
                .getLength()).getValue(), (DesKeyLength.DOUBLE).toString()); }

        // Remove any leading zeros to get an int value
        // Convert to hex and resize to ensure there is only 4 characters in the field
        //
        String atc_hex = null;
        try {
            // The ATC bytes are read as decimal text and re-expressed in hex: "00300" parses to
            // 300, hex "12c", resized to four characters as "012c".
            int atc_int = Integer.parseInt(Transform.getString(atc));
            atc_hex = Pack.resize(Integer.toHexString(atc_int), 4, '0', false);
        }
        catch (NumberFormatException e) {
            // Any non-numeric ATC text, including an empty one, ends here with an implementation
            // error instead of a NumberFormatException.
            throw new XCryptoImplError("The atc must be 5 decimal characters (ASCII) represented as a byte array.", HsmType.ATALLA);
        }

        // Compose a request message...
        //
        AtallaRequest req = new AtallaRequest();
        // Command 359 verifies the CVC3 value and returns a verification indicator.
        req.putField("Command", "359");
        req.putField("Issuer master key", keyContents.getValueUnderKsk());
        req.putField("Application PAN", pan);
        // The sequence number bytes go through getString as they are, with no resizing or default.
        req.putField("Application PAN sequence number", Transform.getString(seqNr));
        // Track data is reformatted and padded by padTrackData; null track data gives a null
        // field.
        req.putField("Track Data", padTrackData(trackData));
        req.putField("Unpredictable Number", Transform.getString(un));
        req.putField("ATC", atc_hex);
        // The CVC3 string is sent unchanged.
        req.putField("CVC3", cvc3);

        AtallaResponse rsp = sendAndReceive(key, req, cryptoConnection);

        // Get the verification indicator Y/N
        //
        String verification_indicator = rsp.getField("Verification indicator");
        // True only for an exact "Y" in the indicator field.
        return "Y".equals(verification_indicator);
    }

    /*
     * (non-Javadoc)
     * @see belvidor.realtime.sdk.crypto.IDesCakImpl#validateExpressPayCryptogram(java.lang.String, byte[], java.lang.String, byte[], belvidor.realtime.sdk.crypto.DesKey, belvidor.realtime.sdk.crypto.ICryptoConnection)
     */
    @Override
    public boolean validateExpressPayCryptogram(String pan, byte[] cryptogram, String seqNr, byte[] tranData, DesKey key,
            ICryptoConnection cryptoConnection) throws XCrypto {

        // Check the key length...
        //
        DesKeyContents keyContents = key.getContents();
        // Only the key length is checked; the other arguments are not validated.
        if (keyContents.getLength() != DesKeyLength.DOUBLE) { throw new XInvalidConfigData(keyContents.getName(), "Key Length", (keyContents
                .getLength()).getValue(), (DesKeyLength.DOUBLE).toString()); }

        // Compose a request message...
        //
        AtallaRequest req = new AtallaRequest();
        // Command 36A with a fixed derivation type "3" checks a partial cryptogram and answers
        // with an indicator.
        req.putField("Command", "36A");
        req.putField("Derivation type", "3");
        req.putField("Issuer master key", keyContents.getValueUnderKsk());
        req.putField("Application PAN", pan);

        // A missing or empty sequence number defaults to "00"; any other value is sent unchanged,
        // with no length check.
        if (seqNr == null || seqNr.length() == 0) {
            seqNr = "00";
        }
        req.putField("Application PAN sequence number", seqNr);

        // The reserved field is always sent empty.
        req.putField("Reserved", "");

        // The cryptogram goes through getString directly, not the binary-to-hex conversion used by
        // the validate paths.
        req.putField("Partial AC", Transform.getString(cryptogram));
        // The transaction data is hex-encoded and right-filled to a multiple of 16 characters by
        // padTranData.
        req.putField("Padded data block", padTranData(tranData));

        AtallaResponse rsp = sendAndReceive(key, req, cryptoConnection);

        // Get the verification indicator Y/N
        //
        String verification_indicator = rsp.getField("Verification indicator");
        // True only when the indicator field equals "Y".
        return "Y".equals(verification_indicator);
    }

    /* (non-Javadoc)
     * @see belvidor.realtime.sdk.crypto.IDesCakImpl#validateUnionPayCryptogram(byte[], java.lang.String, java.lang.String, byte[], byte[], byte[], byte[], belvidor.realtime.sdk.crypto.DesKey, belvidor.realtime.sdk.crypto.ICryptoConnection)
     */
    @Override
    public byte[] validateUnionPayCryptogram(byte[] cryptogram, String pan, String seq_num, byte[] atc, byte[] un, byte[] tran_data,
            byte[] arc, DesKey key, ICryptoConnection crypto_connection) throws XCrypto {

        // This operation always throws, before any argument or the key is examined.
        throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "Validate UnionPay cryptogram");
    }

    /* (non-Javadoc)
     * @see belvidor.realtime.sdk.crypto.IDesCakImpl#generateUnionPayARPC(byte[], java.lang.String, java.lang.String, byte[], byte[], byte[], belvidor.realtime.sdk.crypto.DesKey, belvidor.realtime.sdk.crypto.ICryptoConnection)
     */
    @Override
    public byte[] generateUnionPayARPC(byte[] cryptogram, String pan, String seq_num, byte[] atc, byte[] un, byte[] arc, DesKey key,
            ICryptoConnection crypto_connection) throws XCrypto {

        // Generation is rejected the same way, unconditionally.
        throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "Generate UnionPay ARPC");
    }

    // *******************************************************
    // Private
    // ******************************************************

    private String padTranData(byte[] tranData) {

        // A null array gives null, which the callers place straight into the request field.
        if (tranData == null) { return null; }

        // The bytes are converted to hex, two characters per byte.
        String hsmTranData = Transform.getString(Transform.fromBinDataToHexData(tranData));

        // Hex data that is already a multiple of 16 characters is returned unchanged, with no
        // extra block added.
        if (hsmTranData.length() % 16 != 0) {
            int quotient = (hsmTranData.length()) / 16;
            int remainder = (hsmTranData.length()) % 16;
            // quotient*16 + remainder is the current length, so size is the next multiple of 16:
            // 10 bytes give 20 characters, remainder 4, size 16 + 4 + 12 = 32, filled with '0'.
            int size = (quotient * 16) + remainder + (16 - remainder);
            return Pack.resize(hsmTranData, size, '0', true);
        }
        else {
            return hsmTranData;
        }
    }

    /**
     * Turns raw track bytes into a string, replacing each '=' with 'D' and filling with 'F' to an
     * even length; for example "1234=56" becomes "1234D56F".
     */
    private String formatPayPassTrackData(byte[] track_data) {

        // The track bytes are read as characters, not hex-encoded, so the data is expected to be
        // text already.
        String track_data_str = Transform.getString(track_data);
        // Special case - pre formatted PayPass track data
        //
        // Substitution: =  --> D
        //
        track_data_str = track_data_str.replace('=', 'D');

        // Right pad with 'F' to an even length
        //
        track_data_str = Pack.resize(track_data_str, ((track_data_str.length() + 1) / 2) * 2, 'F', true);

        // The even length comes from ((length + 1) / 2) * 2, for example 7 becomes 8 and 8 stays
        // 8.
        return track_data_str;
    }

    /**
     * Formats the track data, then adds an "80" marker and '0' fill so the result is a multiple of
     * 16 characters and always longer than the formatted input.
     */
    private String padTrackData(byte[] trackData) {

        // Null track data returns null without formatting.
        if (trackData == null) { return null; }

        // Special case format track data
        //
        StringBuffer hsmTrackData = new StringBuffer(formatPayPassTrackData(trackData));

        // If the length is a multiple of 16 a full padding block is appended to the track data.
        // Otherwise "80" is appended and the data is right padded with zeros up to the next
        // multiple of 16.
        //
        if ((hsmTrackData.length() % 16) == 0) {
            // An exact multiple of 16 gets a whole extra block, for example 16 characters become
            // 32.
            hsmTrackData.append("8000000000000000"); // add padding
            return hsmTrackData.toString();
        }
        else {
            // The marker goes straight after the data; for example 14 characters become 16 and are
            // returned without further fill.
            hsmTrackData.append("80");
            // Only when the marker itself completes a block is the string returned at this point.
            if ((hsmTrackData.length() % 16) == 0) return hsmTrackData.toString();
            else {
                int quotient = (hsmTrackData.length()) / 16;
                // The next multiple of 16 above the length with the marker; for example 10
                // formatted characters become 12, quotient 0, size 16, so four '0' characters are
                // added.
                int size = (quotient + 1) * 16;

                //
                // Right pad(0): i.e Right align...
                //
                return Pack.resize(hsmTrackData.toString(), size, '0', true);
            }
        }
    }

}
