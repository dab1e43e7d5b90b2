package belvidor.realtime.sdk.crypto;

/**
 * PKI - Public Key specific implementation-type interface for hardware based PKI Public Key manipulation.
 * 
 */
public interface IHardwareBasedPkiPublicKeyImpl extends IPkiPublicKeyImpl {

    /**
     * Checks if the key is trusted by the associated HSM.
     * 
     * @param public_key Public Key.
     * 
     * @return boolean indicating the result.
     * @throws XCrypto if this operation fails for any reason.
     */
    public abstract boolean isTrustedByHsm(PkiPublicKey public_key) throws XCrypto;

}
