package belvidor.realtime.sdk.crypto;

/**
 * DES-specific implementation-type interface for {@link DesIpek}.
 *
 */
public interface IDesIpekImpl extends IDesKeyImpl {
    /**
     * Derives the given IPEK.
     * 
     * @param key a DesIpek key.
     * @param connection a crypto connection.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
    public void derive(DesIpek key, ICryptoConnection connection) throws XCrypto;

    /**
     * Exports the given IPEK under a public key.
     * 
     * @param kek the public key to export under.
     * @param padding_mode the padding mode.
     * @param oaep_padding_config the OAEP padding configuration.
     * @param key_block_template the key block template.
     * @param signature_hash_algo the signature hash algorithm.
     * @param ksn the key serial number.
     * @param header_data additional header data.
     * @param signing_key the private key used for signing.
     * @param key a DesIpek key.
     * @param connection a crypto connection.
     * 
     * @return the exported key data.
     * @throws XCrypto if this operation fails for any reason.
     */
    public DesIpek.ExportedKeyData exportUnderPublicKey(PkiPublicKey kek, EPkiPaddingMode padding_mode, OAEPaddingConfig oaep_padding_config,
            KeyBlockTemplate key_block_template, EPkiSignatureHashAlgo signature_hash_algo, byte[] ksn, byte[] header_data,
            PkiPrivateKey signing_key, DesIpek key, ICryptoConnection connection) throws XCrypto;
}
