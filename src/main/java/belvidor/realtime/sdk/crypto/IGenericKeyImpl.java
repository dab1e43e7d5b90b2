/*
 * Key operations that a generic-key implementation carries out on the HSM reached through the
 * given ICryptoConnection: generating a key, loading a clear or encrypted value with its check
 * digits, exporting it under its parent, re-encrypting it under a new key-share, and closing.
 */
package belvidor.realtime.sdk.crypto;

/**
 * Generic key specific implementation-type interface for generic key manipulation.
 *
 */
public interface IGenericKeyImpl {
    void close();

    void encryptUnderNewKsk(GenericKey key, ICryptoConnection connection) throws XCrypto;

    String exportUnderParent(GenericKey key, ICryptoConnection connection) throws XCrypto;

    void generate(GenericKey key, ICryptoConnection connection) throws XCrypto;

    void loadClear(String key_data, String key_checkdigits, GenericKey key, ICryptoConnection connection)
            throws XCrypto;

    void loadEncrypted(String key_data, String key_checkdigits, GenericKey key, ICryptoConnection connection)
            throws XCrypto;

}
