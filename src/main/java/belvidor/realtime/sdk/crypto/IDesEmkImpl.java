package belvidor.realtime.sdk.crypto;

/**
 * DES-specific implementation-type interface for {@link DesEmk}.
 * 
 */
public interface IDesEmkImpl extends IDesKeyImpl {

    /**
     * Calculates an integrity value.
     * 
     * @param cardHolderNumber The primary account number.
     * @param cardSequenceNumber The card sequence number.
     * @param expiry The expiry.
     * @param mac The MAC.
     * @param cdol1 The CDOL1.
     * @param key a DesEmk key.
     * @param connection a crypto connection.
     * @return Integrity Value.
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract byte[] calculateIntegrityValue(String cardHolderNumber, String cardSequenceNumber, String expiry, byte[] mac, byte[] cdol1,
            DesKey key, ICryptoConnection connection) throws XCrypto;

    /**
     * Calculates an integrity value.
     * 
     * @param cardHolderNumber The primary account number.
     * @param cardSequenceNumber The card sequence number.
     * @param expiry The expiry.
     * @param amount The transaction amount.
     * @param mac The MAC.
     * @param accountSelection Account Selection.
     * @param key a DesEmk key.
     * @param connection a crypto connection.
     * @return Integrity Value.
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract byte[] calculateIntegrityValue(String cardHolderNumber, String cardSequenceNumber, String expiry, String amount, byte[] mac, byte[] accountSelection,
            DesKey key, ICryptoConnection connection) throws XCrypto;

    /**
     * Calculate a UnionPay integrity value.
     *
     * @param pan The primary account number.
     * @param cardSequenceNumber The card sequence number.
     * @param mac The MAC.
     * @param data The data.
     * @param key a DesEmk key.
     * @param connection a crypto connection.
     * @return Integrity Value.
     * @throws XCrypto if this operation fails for any reason.
     */
    public byte[] calculateUnionPayIntegrityValue(String pan, String cardSequenceNumber, byte[] mac, byte[] data,
            DesKey key, ICryptoConnection connection) throws XCrypto;
}
