package belvidor.realtime.sdk.crypto;

/**
 * PKI - Public Key specific implementation-type interface for PKI Public Key manipulation.
 * 
 */
public interface IPkiPublicKeyImpl extends IPkiKeyImpl {

    /**
     * Validates a signature using this PKI Public Key.
     * 
     * @param plain_text The cleartext to validate the signature against.
     * @param signature The signature to be validated.
     * @param algo The signature algorithm to verify with.
     * @param hash_algo The hash algorithm to use with the signature algorithm.
     * @param key The PKI Public Key.
     *
     * @return the result of the signature validation.
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract boolean validateSignature(byte[] plain_text, byte[] signature, EPkiSignatureAlgo algo, EPkiSignatureHashAlgo hash_algo, PkiPublicKey key)
            throws XCrypto;

    /**
     * Exports in clear this PKI Public Key.
     * 
     * @param key The PKI Public Key.
     * @return the in-clear value of this PKI Public Key.
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract byte[] exportInClear(PkiPublicKey key) throws XCrypto;

	/**
     * Loads the key from the X509Certificate.
     * 
     * @param key The PKI Public Key.
     * @throws XCrypto if this operation fails for any reason.

     */
	public abstract void loadFromCert(PkiPublicKey key) throws XCrypto;

    /**
     * Encrypts this PKI Public Key under a key-share.
     * 
     * @param key The PKI Public Key.
     * @param parentPkiKeyName The name of the parent PKI key.
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract void encryptKeyUnderNewKsk(PkiPublicKey key, String parentPkiKeyName) throws XCrypto;

    /**
     * Encrypts this KeyBlock PKI Public Key under a KeyBlock key-share.
     * 
     * @param key The PKI Public Key.
     * @param parentPkiKeyName The name of the parent PKI key.
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract void encryptKeyUnderNewKeyblockKsk(PkiPublicKey key, String parentPkiKeyName) throws XCrypto;

    /**
     * Determines if a public key has been set.
     * 
     * @return true only if some form of public key value has been set. This could be a public key that has been generated, imported, downloaded, etc.
     */
    public boolean isPublicKeySet(PkiPublicKey key) throws XCrypto;
    
}
