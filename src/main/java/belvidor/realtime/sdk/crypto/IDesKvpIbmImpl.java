package belvidor.realtime.sdk.crypto;

/**
 * DES/IBM-specific implementation-type interface for {@link DesKvpIbm}.
 *
 */
public interface IDesKvpIbmImpl extends IDesKeyImpl {
    /**
     * Generate and encrypt a (random) PIN.
     * 
     * @param pin_length the length of PIN to generate.
     * @param pan a 12-digit number used as an account reference.
     * @param decimalization_table this is a 16-character string representing the mapping between the Hex digits and the PIN digits.
     * @param pin_validation_data the PIN validation data.
     * @param validation_key_identifier the key identifier of the validation key.
     * @param pin_out [OUT] the encrypted PIN value.
     * @param pin_offset_out [OUT] the generated PIN offset.
     * @param key a DesKvpIbm key.
     * @param connection a crypto connection.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract void generatePin(int pin_length, String pan, String decimalization_table, String pin_validation_data, String validation_key_identifier,
            StringBuffer pin_out, StringBuffer pin_offset_out, DesKey key, ICryptoConnection connection) throws XCrypto, XPossibleKeySyncError;

    /**
     * Generate and encrypt a (random) PIN.
     * 
     * @param pin_length the length of PIN to generate.
     * @param pan a 12-digit number used as an account reference.
     * @param decimalization_table this is a 16-character string representing the mapping between the Hex digits and the PIN digits.
     * @param pin_validation_data the PIN validation data.
     * @param validation_key_group_name_and_validation_key_version_number the PIN key.
     * @param pin_out [OUT] the encrypted PIN value.
     * @param pin_offset_out [OUT] the generated PIN offset.
     * @param pvv_buffer [OUT] the generated PVV.
     * @param key a DesKvpIbm key.
     * @param connection a crypto connection.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract void generatePin(int pin_length, String pan, String decimalization_table, String pin_validation_data, DesKwp validation_key_group_name_and_validation_key_version_number, StringBuffer pin_out, 
            StringBuffer pin_offset_out, StringBuffer pvv_buffer, DesKey key, ICryptoConnection connection) throws XCrypto, XPossibleKeySyncError;

    /**
     * Generates a PIN offset for the given encrypted PIN.
     * 
     * @return the PIN offset.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract String generatePinOffset(String decrypted_pin_hex_string, int pin_length, String pan, 
            String validation_data, String pvk, DesKey pin_block_key, DesKey 
             key, ICryptoConnection connection) throws XCrypto, XPossibleKeySyncError;   

    /**
     * This method Verifies a customer entered PIN.
     *
     * @param pin_block_hex_string An encrypted PIN block.
     * @param pan The primary account number.
     * @param pin_validation_data The PIN validation data.
     * @param pin_offset The PIN offset.
     * @param decimalization_table The decimalization table.
     * @param pin_block_key The PIN block key.
     * @param pvk The PIN verification key.
     * @param connection a crypto connection.
     * 
     * @return 'true' if the PIN could be verified; 'false' otherwise.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract boolean verifyPin(String pin_block_hex_string, String pan, String pin_validation_data,
            String pin_offset, String decimalization_table, DesKey pin_block_key,
            DesKey pvk, ICryptoConnection connection) throws XCrypto, XPossibleKeySyncError;
}
