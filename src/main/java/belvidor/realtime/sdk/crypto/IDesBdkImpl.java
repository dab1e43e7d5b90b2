package belvidor.realtime.sdk.crypto;

/**
 * DES-specific implementation-type interface for {@link DesBdk}.
 *
 */
public interface IDesBdkImpl extends IDesKeyImpl {

    /**
     * Translates a DUKPT PIN block using the given IPEK.
     *
     * @param pin_block the PIN block.
     * @param ksn the key serial number.
     * @param ipek the IPEK.
     * @param pan the primary account number.
     * @param destination_pin_block_key the destination PIN block key.
     * @param connection a crypto connection.
     * 
     * @return the translated PIN block.
     * @throws XCrypto if this operation fails.
     * @throws XPossibleKeySyncError if this operation fails due to a possible key synchronisation error.
     */
    public String translateDukptPinWithDerivedIpek(String pin_block, String ksn, DesKey ipek, String pan,
            DesKey destination_pin_block_key, ICryptoConnection connection) throws XCrypto, XPossibleKeySyncError;

    /**
     * Authenticates some data.
     *
     * @param ksn the key serial number.
     * @param data the data to authenticate.
     * @param bdk a DesBdk key.
     * @param connection a crypto connection.
     * 
     * @return the MAC.
     * @throws XCrypto if this operation fails.
     */
    public String authenticate(String ksn, byte[] data, DesKey bdk, ICryptoConnection connection)
            throws XCrypto;

    /**
     * Authenticates and decrypts some data.
     *
     * @param ksn the key serial number.
     * @param data the data.
     * @param iv the initialization vector.
     * @param padding the padding.
     * @param algorithm the algorithm.
     * @param eMode the encryption mode.
     * @param bdk a DesBdk key.
     * @param connection a crypto connection.
     * @return the decrypted data.
     * 
     * @throws XCrypto if this operation fails.
     */
    public byte[] authenticateAndDecrypt(String ksn, byte[] data, byte[] iv, byte[] padding, byte[] algorithm,
            EEncryptionMode eMode, DesKey bdk, ICryptoConnection connection) throws XCrypto;

    /**
     * Returns the maximum size for data that may be processed using the 
     * encrypt and decrypt methods.
     * 
     * @param key a DesBdk key.
     * @param connection a crypto connection.
     * 
     * @return length in bytes.
     * @throws XCrypto if this operation fails. See the exception message for
     * further details.
     */
    public int maxDataSize(DesKey key, ICryptoConnection connection)
        throws XCrypto;

    /**
     * Encrypt some data. The encryption mode may be overridden by specifying
     * 'eEncryptionMode'.
     * 
     * @param ksn a ksn for the specified DES BDK that is to be used to encrypt the data.
     * @param clearData The data may be any length but must be a multiple of 8.
     * @param bdk a DesBdk key.
     * @param eEncryptionMode {@code EEncryptionMode.ENC_INFER} for inferred encryption or
     * {@code EEncryptionMode.ENC_ECB} for ECB encryption.
     * @param destinationIpekOrBdk {@code null} if the destination key is a KSN or the 
     * destination IPEK/BDK if it 
     * is other than a KSN.
     * @param connection a crypto connection.
     * 
     * @return a byte[] (encrypted data).
     * @throws XCrypto if any of the following conditions are true:
     * <ol>
     * <li>the the specified ksn and derivation method are incompatible with each other</li>
     * <li>the maximum data size is exceeded.</li>
     * 
     * </ol>
     * 
     */
    public byte[] encrypt(String ksn, byte[] clearData, DesKey bdk, EEncryptionMode eEncryptionMode, byte[] destinationIpekOrBdk, ICryptoConnection connection)
        throws XCrypto;
    
    /**
     * Decrypt some data. The encryption mode may be overridden by specifying
     * 'eEncryptionMode'.
     * 
     * @param ksn a ksn for the specified DES BDK that is to be used to decrypt the data.
     * @param cipherData Data may be any length but it must be a multiple of 8.
     * @param bdk a DesBdk key.
     * @param eEncryptionMode {@code EEncryptionMode.ENC_INFER} for inferred encryption or
     * {@code EEncryptionMode.ENC_ECB} for ECB encryption.
     * @param destinationIpekOrBdk {@code null} if the destination key is a KSN or the 
     * destination IPEK/BDK if it 
     * is other than a KSN.
     * @param connection a crypto connection.
     * 
     * @return a byte[] (decrypted data).
     * @throws XCrypto if any of the following conditions are true:
     * <ol>
     * <li>the the specified ksn and derivation method are incompatible with each other</li>
     * <li>the maximum data size is exceeded.</li>
     * 
     * </ol>
     * 
     */
    public byte[] decrypt(String ksn, byte[] cipherData, DesKey bdk, EEncryptionMode eEncryptionMode, byte[] destinationIpekOrBdk, ICryptoConnection connection)
        throws XCrypto;
}
