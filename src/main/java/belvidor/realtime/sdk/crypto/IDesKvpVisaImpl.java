package belvidor.realtime.sdk.crypto;

/**
 * DES/Visa-specific implementation-type interface for {@link DesKvpVisa}.
 *
 */
public interface IDesKvpVisaImpl extends IDesKeyImpl {
    /**
     * Generate and encrypt a (random) PIN.
     * 
     * @param pin_length the length of PIN to generate.
     * @param account_pan a 12-digit number used as an account reference, excluding the check digit.
     * @param pin_out [OUT] the encrypted PIN value.
     * @param pvv_out [OUT] the generated PVV.
     * @param key a DesKvpVisa key.
     * @param connection a crypto connection.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract void generatePin(int pin_length, String account_pan, StringBuffer pin_out, StringBuffer pvv_out, DesKey key, ICryptoConnection connection) throws XCrypto, XPossibleKeySyncError;

    /**
     * Generate and encrypt a (random) PIN.
     * 
     * @param pin_length the length of PIN to generate.
     * @param account_pan a 12-digit number used as an account reference, excluding the check digit.
     * @param kwp the PIN key.
     * @param pin_out [OUT] the encrypted PIN value.
     * @param pin_offset_out [OUT] the generated PIN offset.
     * @param pvv_out [OUT] the generated PVV.
     * @param key a DesKvpVisa key.
     * @param connection a crypto connection.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
    public void generatePin(int pin_length, String account_pan, DesKwp kwp, StringBuffer pin_out, StringBuffer pin_offset_out, StringBuffer pvv_out, DesKey key, ICryptoConnection connection) throws XCrypto, XPossibleKeySyncError;
    
    /**
     * Generate a PVV (PIN Validation Value) based on a PIN's digits and the card holder number.
     * 
     * @param pvki_index the PVKI (PIN Validation Key Index) index.
     * @param account_pan the account whose PVV to generate.
     * @param destination_pin_block_encrypted_pin_hex_string The clear PIN value encrypted by the destination PIN key.
     * @param destination_pin_block_key The destination PIN key.
     * @param key A DesKvpVisa key.
     * @param connection a crypto connection.
     * 
     * @return the PVV.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract String generatePvv(int pvki_index, String account_pan, String destination_pin_block_encrypted_pin_hex_string, DesKey destination_pin_block_key, DesKey key, ICryptoConnection connection) throws XCrypto, XPossibleKeySyncError;

    /**
     * This method Verifies a customer entered PIN.
     * 
     * @param pin_length The number of PIN digits to verify.
     * @param account_pan The primary account number.
     * @param pin_block_hex_string The encrypted PIN block data.
     * @param pvv The PVV.
     * @param pin_block_key The PIN block key.
     * @param pvv_key The Pvv key.
     * @param connection a crypto connection.
     * 
     * @return 'true' if the PIN could be verified; 'false' otherwise.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract boolean verifyPin(int pin_length, String account_pan, String pin_block_hex_string, String pvv, DesKey pin_block_key, DesKey pvv_key, ICryptoConnection connection) throws XCrypto, XPossibleKeySyncError;
    
}
