package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;

/**
 * DES-specific implementation-type interface for {@link DesKvc}.
 *
 */
public interface IDesKvcImpl extends IDesKeyImpl {
    /**
     * Generate Card Security Codes (CSC).
     * @param csc_algorithm the CSC algorithm to use.
     * @param cardHolderNumber the card holder number.
     * @param cardExpiryDate the card's expiry date.
     * @param serviceCode the service code.
     * @param key a DesKvc key.
     * @param connection a crypto connection.
     * @return the generated CSC values.
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract String[] generateCsc(CscAlgorithm csc_algorithm, String cardHolderNumber, String cardExpiryDate, ServiceRestrictionCode serviceCode, DesKey key,
            ICryptoConnection connection) throws XCrypto;


    /**
     * Generate a CVV.
     * 
     * @param pan The PAN.
     * @param expiry The expiry year/month as yyMM. 
     * @param serviceCode The service code.
     * @param key a DesKvc key.
     * @param connection a crypto connection.
     * 
     * @return The CVV.
     * @throws XCrypto if generation of the CVV cannot be performed.
     */
    public String generateCvv(String pan, String expiry, ServiceRestrictionCode serviceCode, DesKey key,
            ICryptoConnection connection) throws XCrypto;
    
    /**
     * Validates the provided CSC data by regenerating the CSC. It also allows verification of a maximum of 3 CSC data triplets.
     * 
     * Any mismatch results in a 'false' value being returned for that triplet.
     * If any of the parameters are omitted, the corresponding return value(s) will also be omitted and will be left intact
     * by the HSM.
     * 
     * @param csc_algorithm The CSC algorithm to use.
     * @param card_expiry_date The card's expiry date.
     * @param primary_account_number The primary account number.
     * @param service_code The service code.
     * @param csc1 The 1st CSC triplet to be validated.
     * @param csc2 The 2nd CSC triplet to be validated.
     * @param csc3 The 3rd CSC triplet to be validated.
     * @param key Card Verification Key.
     * @param connection Connection to HSM.
     * 
     * @return A boolean array where each element indicates whether the provided CSC triplet could be validated. Array elements whose
     * corresponding input were omited will remain uninitialized.
     * 
     * @throws XCrypto If validation could not be performed.
     */
    public boolean[] verifyCsc(CscAlgorithm csc_algorithm, String card_expiry_date, String primary_account_number, ServiceRestrictionCode service_code,
            String csc1, String csc2, String csc3, DesKey key, ICryptoConnection connection)
        throws XCrypto;
    
    /**
     * Validates a CVV.
     * 
     * @param pan The PAN (primary account number).
     * @param expiry The expiry, in 'yyMM' format.
     * @param service_restriction_code The service restriction code.
     * @param cvv The CVV.
     * @param key a DesKvc key.
     * @param connection the connection that defines the HSM to use.
     * @return 'true' if the CVV could be validated; 'false' otherwise.
     * @throws XCrypto Thrown if the CVV could not be validated.
     */
    public boolean verifyCvv(String pan, String expiry, ServiceRestrictionCode service_restriction_code, String cvv, DesKey key, ICryptoConnection connection)
        throws XCrypto;
}
