package belvidor.realtime.sdk.crypto;

/**
 * DES Key specific implementation-type interface for DES key manipulation.
 *
 */
public interface IDesKeyImpl {
    /**
     * Loads a key in 'clear' into the preferred storage location. This should only be called
     * in exceptional circumstances eg. testing.
     * 
     * @param keyData the value of the cleartext key encoded as per {@link belvidor.realtime.sdk.util.convert.Pack Pack}.
     * @param check_digits the checkdigits for the key to be loaded.
     * @param key the key being loaded.
     * @param connection the connection that defines the HSM on which the key is being loaded.
     * 
     * @throws XCrypto if this operation fails.
     */
    public void loadClear(String keyData, String check_digits, DesKey key, ICryptoConnection connection) throws XCrypto;

    /**
     * Loads a key in 'encrypted' into the preferred storage location.
     * 
     * @param keyData the encrypted value of the key.
     * @param checkDigits the checkdigits for the key to be loaded.
     * @param key the key being loaded.
     * @param connection the connection that defines the HSM on which the key is being loaded.
     * 
     * @throws XCrypto if this operation fails.
     */
    public void loadEncrypted(String keyData, String checkDigits, DesKey key, ICryptoConnection connection) throws XCrypto;

    /**
     * Exports a key under its parent key.
     * 
     * @param key the key being exported.
     * @param connection the connection that defines the HSM on which the key is being exported.
     * 
     * @return the exported value of the key.
     * 
     * @throws XCrypto if this operation fails.
     */
    public String exportUnderParent(DesKey key, ICryptoConnection connection) throws XCrypto;
    
    /**
     * Generates a new key.
     * 
     * @param key the key being generated.
     * @param connection the connection that defines the HSM on which the key is being generated.
     * 
     * @throws XCrypto if this operation fails.
     */
    public void generate(DesKey key, ICryptoConnection connection) throws XCrypto;

    /**
     * Releases resources held by this implementation; unlike the other methods it takes no key or
     * connection.
     */
    public void close() throws XCrypto;

    /**
     * Reencrypt a key under the current key-share.
     * 
     * @throws XCrypto if this operation fails.
     */
    public void encryptUnderNewKsk(DesKey key, ICryptoConnection connection) throws XCrypto;

    /**
     * Reencrypt a Keyblock key under the current key-share.
     * 
     * @throws XCrypto if this operation fails.
     */
    public void encryptUnderNewKeyblockKsk(DesKey key, ICryptoConnection connection) throws XCrypto;
    
    /**
     * Calculate the checkdigits of the given key.
     * 
     * @throws XCrypto if this operation fails.
     */
    public void calculateCheckDigits(DesKey key, ICryptoConnection connection) throws XCrypto;
    
}
