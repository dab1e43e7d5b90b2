package belvidor.realtime.sdk.crypto;

/**
 * DES-specific implementation-type interface for {@link DesKwp}.
 *
 */
public interface IDesKwpImpl extends IDesKeyImpl {
    /**
     * Translates a PIN block to the destination PIN block key.
     * 
     * @param translated_pin_block the PIN block.
     * @param destination_pin_block_key the destination PIN block key.
     * @param destination_pan the destination PAN.
     * @param kwp a DesKwp key.
     * @param connection a crypto connection.
     * 
     * @return the translated PIN block.
     * @throws XCrypto if this operation fails.
     * @throws XPossibleKeySyncError if this operation fails due to a possible key synchronisation error.
     */
    public String translatePin(String translated_pin_block, DesKey destination_pin_block_key, String destination_pan, DesKey kwp, ICryptoConnection connection) 
            throws XCrypto, XPossibleKeySyncError;
}
