package belvidor.realtime.sdk.crypto;

/**
 * DES-specific implementation-type interface for {@link DesCak}.
 *
 */
public interface IDesCakImpl extends IDesKeyImpl {
    /**
     * Validates an ARQC (Long Form) cryptogram.
     *
     * @param unpred_num The unpredictable number (an 8 byte byte[]).
     * @param pan The primary account number.
     * @param seq_num The sequence number.
     * @param expiry The expiry year/month as yyMM. 
     * @param atc The ATC.
     * @param tvr The TVR.
     * @param arqc The ARQC.
     * @param params The vendor-specific parameters.
     * @param key a DesCak key.
     * @param connection a crypto connection.
     *
     * @return the validation result.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
    public byte[] validateCryptogram(byte[] unpred_num, String pan, String seq_num, String expiry, byte[] atc, byte[] tvr, byte[] arqc, byte[] params,
            DesKey key, ICryptoConnection connection) throws XCrypto;

    /**
     * Validates an ARQC (Long Form) cryptogram.
     *
     * @param unpred_num The unpredictable number (an 8 byte byte[]).
     * @param pan The primary account number.
     * @param seq_num The sequence number.
     * @param expiry The expiry year/month as yyMM. 
     * @param amounts The amounts as separate and opaque 12-character wide fixed
     * width fields of the following form: amount bytes of two
     * transaction amounts in the CDOL1 data field after the Unpredictable Number
     * (tag '9F37'). If there are more than two transaction amounts
     * in the CDOL1 data, just send the first two. If there are less than two 
     * transaction amounts in the CDOL1 data, just send one.
     * @param currency_codes The currency codes to which the amounts should 
     * correspond.
     * @param atc The ATC.
     * @param tvr The TVR.
     * @param arqc The ARQC.
     * @param params The vendor-specific parameters.
     * @param key a DesCak key.
     * @param connection a crypto connection.
     *
     * @return the validation result.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
    public byte[] validateCryptogram(byte[] unpred_num, String pan, String seq_num, String expiry, String amounts, String currency_codes, byte[] atc, byte[] tvr,
            byte[] arqc, byte[] params, DesKey key, ICryptoConnection connection) throws XCrypto;

    /**
     * Validates an ARQC (Express Pay) cryptogram.
     * 
     * @param pan The primary account number.
     * @param amount15or12 The transaction amount.
     * @param seq_number The card sequence number.
     * @param arqc a block of data containing the cryptogram.
     * @param key a DesCak key.
     * @param connection a crypto connection.
     *
     * @return 'true' if the cryptogram could be validated; 'false' otherwise.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
    public boolean validateExpressPayCryptogram(String pan, byte[] amount15or12, String seq_number, byte[] arqc, DesKey key, ICryptoConnection connection) throws XCrypto;
    
    /**
     * Generates an ARPC.
     * 
     * @param un The unpredictable number (an 8-byte byte[]).
     * @param pan The primary account number.
     * @param seq The card sequence number.
     * @param expiry The expiry year/month as yyMM. 
     * @param arqc The ARQC.
     * @param atc The ATC.
     * @param tvr The TVR.
     * @param key a DesCak key.
     * @param connection a crypto connection.
     *
     * @return the ARPC.
     * 
     * @throws XCrypto if the generation of the ARPC fails for any reason.
     */
    public byte[] generateARPC(byte[] un, String pan, String seq, String expiry, byte[] arqc, byte[] atc, byte[] tvr, DesKey key, ICryptoConnection connection)
            throws XCrypto;

    /**
     * Generates an ARPC.
     * 
     * @param un The unpredictable number (an 8-byte byte[]).
     * @param pan The primary account number.
     * @param seq The card sequence number.
     * @param expiry The expiry year/month as yyMM. 
     * @param amounts The amounts (see {@link #validateCryptogram(byte[], String, String, String, String, String, byte[], byte[], byte[], byte[], DesKey, ICryptoConnection) validateCryptogram} for further information).
     * @param currency_codes The currency codes to which the amounts should 
     * correspond.
     * @param arqc The ARQC.
     * @param atc The ATC.
     * @param tvr The TVR.
     * @param key a DesCak key.
     * @param connection a crypto connection.
     *
     * @return the ARPC.
     * 
     * @throws XCrypto if the generation of the ARPC fails for any reason.
     */
    public byte[] generateARPC(byte[] un, String pan, String seq, String expiry, String amounts, String currency_codes, byte[] arqc, byte[] atc, byte[] tvr,
            DesKey key, ICryptoConnection connection) throws XCrypto;

    /**
     * Generates an ARPC.
     * 
     * @param unpred_num The unpredictable number (an 8-byte byte[]).
     * @param pan The primary account number.
     * @param seq_num The card sequence number.
     * @param expiry The expiry year/month as yyMM. 
     * @param arqc The ARQC.
     * @param atc The ATC.
     * @param csu The Card Status Update bytes.
     * @param params The vendor-specific parameters.
     * @param key a DesCak key.
     * @param connection a crypto connection.
     *
     * @return the ARPC.
     * 
     * @throws XCrypto if the generation of the ARPC fails for any reason.
     */
    public byte[] generateARPC(byte[] unpred_num, String pan, String seq_num, String expiry, byte[] arqc, byte[] atc, byte[] csu, byte[] params, DesKey key, ICryptoConnection connection)
            throws XCrypto;

    /**
     * Generates an ARPC.
     * 
     * @param unpred_num The unpredictable number (an 8-byte byte[]).
     * @param pan The primary account number.
     * @param seq_num The card sequence number.
     * @param expiry The expiry year/month as yyMM. 
     * @param amounts The amounts (see {@link #validateCryptogram(byte[], String, String, String, String, String, byte[], byte[], byte[], byte[], DesKey, ICryptoConnection) validateCryptogram} for further information).
     * @param currency_codes The currency codes to which the amounts should 
     * correspond.
     * @param arqc The ARQC.
     * @param atc The ATC.
     * @param csu The Card Status Update bytes.
     * @param params The vendor-specific parameters.
     * @param key a DesCak key.
     * @param connection a crypto connection.
     *
     * @return the ARPC.
     * 
     * @throws XCrypto if the generation of the ARPC fails for any reason.
     */
    public byte[] generateARPC(byte[] unpred_num, String pan, String seq_num, String expiry, String amounts, String currency_codes, byte[] arqc, byte[] atc, byte[] csu,
            byte[] params, DesKey key, ICryptoConnection connection) throws XCrypto;

    /**
     * Validates a Visa Dynamic CVV cryptogram.
     *
     * @param pan The primary account number.
     * @param expiry The expiry year/month as yyMM. 
     * @param atc The atc.
     * @param un The unpredictable number.
     * @param cvv The CVV.
     * @param key DES CAK which uses Visa Dynamic CVV option.
     * @param connection Connection to the HSM.
     * 
     * @return 'true' if the provided CVV could be validated; 'false' otherwise.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
    public boolean validateVisaDynamicCvv(String pan, String expiry, byte[] atc,
            byte[] un, byte[] cvv, DesKey key, ICryptoConnection connection)
        throws XCrypto;
    
    /**
     * Validates a PayPass CVC3 cryptogram.
     * 
     * @param cvc3 The CVC3 to validate.
     * @param pan The primary account number (PAN or Token)
     * @param un_after_GAC2 The unpredictable number after GAC2 is returned
     * from the issuer to the terminal
     * @param un5F49 Tag 5F49 value present in card record data. Should always
     * be set to NULL if the pan is a Token
     * @param track2ProprietaryData - Optional
     * @param track2ProprietaryDataMask The mask for the track 2 proprietary data.
     * @param atc The ATC.
     * @param optionToUse - Will specify which key to use to validate the CVC3.
     * @param key a DesCak key.
     * @param connection a crypto connection.
     * 
     * @return 'true' if the provided CVC3 could be validated; 'false' otherwise.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
   
    public boolean validatePayPassCvc3(byte[] cvc3, String pan, 
            byte [] un_after_GAC2, byte[] un5F49, 
            byte [] track2ProprietaryData, byte [] track2ProprietaryDataMask,
            byte[] atc, String optionToUse, 
            DesKey key, ICryptoConnection connection) throws XCrypto;
    
    
    
    /**
     * Validates a UnionPay cryptogram.
     *
     * @param un The unpredictable number. Should be 8 bytes in length.
     * @param pan The primary account number.
     * @param seq_num The sequence number.
     * @param cdol1 The CDOL1.
     * @param atc The ATC.
     * @param arqc The cryptogram to validate.
     * @param params The vendor-specific parameters.
     * @param key a DesCak key.
     * @param connection a crypto connection.
     *
     * @return the validation result.
     *
     * @throws XCrypto if this operation fails for any reason.
     */
    public byte[] validateUnionPayCryptogram(byte[] un, String pan, String seq_num, byte[] cdol1, byte[] atc, byte[] arqc, byte[] params, DesKey key, ICryptoConnection connection)
        throws XCrypto;

    /**
     * Generates an UnionPay ARPC.
     *
     * @param un The unpredictable number. Should be 8 bytes in length.
     * @param pan The primary account number.
     * @param seq_num The card sequence number.
     * @param cdol1 The CDOL1.
     * @param arqc The ARQC.
     * @param atc The ATC.
     * @param key a DesCak key.
     * @param connection a crypto connection.
     *
     * @return the ARPC.
     *
     * @throws XCrypto if the generation of the ARPC fails for any reason.
     */
    public byte[] generateUnionPayARPC(byte[] un, String pan, String seq_num, byte[] cdol1, byte[] arqc, byte[] atc, DesKey key, ICryptoConnection connection) throws XCrypto;

}
