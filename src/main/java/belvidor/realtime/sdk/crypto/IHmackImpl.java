/*
 * Adds HMAC generation and verification over raw byte data to the generic key operations.
 */
package belvidor.realtime.sdk.crypto;

/**
 * HMAC key specific implementation-type interface for HMAC Key manipulation.
 *
 */
public interface IHmackImpl extends IGenericKeyImpl {

    public abstract byte[] generateHmac(byte[] data, GenericKey key, ICryptoConnection connection) throws XCrypto;

    /**
     * Takes an explicit mac_length, whereas the other overload leaves the MAC length to the
     * implementation.
     */
    public abstract byte[] generateHmac(byte[] data, int mac_length, GenericKey key, ICryptoConnection connection) throws XCrypto;
    
    public abstract boolean verifyHmac(byte[] data, byte[] mac, GenericKey key, ICryptoConnection connection) throws XCrypto;

}
