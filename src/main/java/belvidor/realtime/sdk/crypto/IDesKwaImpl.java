package belvidor.realtime.sdk.crypto;

/**
 * DES-specific implementation-type interface for {@link DesKwa}.
 *
 */
public interface IDesKwaImpl extends IDesKeyImpl {
    /**
     * Generates a MAC over the given data.
     * 
     * @param data the data to authenticate.
     * @param kwa a DesKwa key.
     * @param connection a crypto connection.
     * 
     * @return a MAC - Message Authentication Code.
     * 
     * @throws XCrypto if this operation fails.
     */
    public abstract String authenticate(byte[] data, DesKey kwa, ICryptoConnection connection) throws XCrypto;

    /**
     * Returns the maximum size for data that may be authenticated.
     * 
     * @param key a DesKwa key.
     * @param connection a crypto connection.
     * 
     * @return length in bytes.
     * 
     * @throws XCrypto if this operation fails. See the exception message for
     * further details.
     */
    public abstract int maxDataSize(DesKey key, ICryptoConnection connection)
        throws XCrypto;

    /**
     * Verifies a MAC over the given data.
     * 
     * @param data the authenticated data.
     * @param kwa a DesKwa key.
     * @param mac the MAC to verify.
     * @param connection a crypto connection.
     * 
     * @return 'true' if the MAC could be verified; 'false' otherwise.
     * 
     * @throws XCrypto if this operation fails.
     */
    public abstract boolean verifyMAC(byte[] data, DesKey kwa, String mac, ICryptoConnection connection) throws XCrypto;
}
