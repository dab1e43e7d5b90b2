package belvidor.realtime.sdk.crypto;

/**
 * PKI Key specific implementation-type interface for generic PKI Key manipulation.
 * 
 */
public interface IPkiKeyImpl {

    /**
     * Tells whether the key lives in an HSM rather than in software.
     */
    public abstract boolean isHardwareBased();

    /**
     * Releases resources held by this key implementation.
     */
    public abstract void close() throws XCrypto;

}
