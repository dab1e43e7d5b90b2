package belvidor.realtime.sdk.crypto;

/**
 * PKI - Private Key specific implementation-type interface for PKI Private Key manipulation.
 * 
 */
public interface IPkiPrivateKeyImpl extends IPkiKeyImpl {

    /**
     * Generates a signature using this PKI Private Key.
     * 
     * @param plain_text The cleartext to be signed.
     * @param algo The signature algorithm to sign with.
     * @param hash_algo The hash algorithm to use with the signature algorithm.
     * @param key The PKI Private Key.
     *
     * @return A byte[] containing the signature.
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract byte[] generateSignature(byte[] plain_text, EPkiSignatureAlgo algo, EPkiSignatureHashAlgo hash_algo, PkiPrivateKey key)
            throws XCrypto;

    /**
     * Encrypts this PKI Private Key under a key-share.
     * 
     * @param key The PKI Private Key.
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract void encryptKeyUnderNewKsk(PkiPrivateKey key) throws XCrypto;

    /**
     * Encrypts this KeyBlock PKI Private Key under a KeyBlock key-share.
     * 
     * @param key The PKI Private Key.
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract void encryptKeyUnderNewKeyblockKsk(PkiPrivateKey key) throws XCrypto;

    /**
     * Determines if a private key has been set.
     * 
     * @return true only if some form of private key value has been set. This could be a private key that has been generated, imported, downloaded, etc.
     */
    public boolean isPrivateKeySet(PkiPrivateKey key) throws XCrypto;
}
