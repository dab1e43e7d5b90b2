package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.GenericKey;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IGenericKeyImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;

/**
 * The implementation of the generic key for the RG7000. None of the key
 * operations are supported on the crypto device.
 */
public class RG7000GenericKeyImpl extends ARG7000KeyImpl implements IGenericKeyImpl {
    
    /**
     * Should not do anything.
     */
    public void close() { }

    /**
     * Not supported.
     */
    public void encryptUnderNewKsk( GenericKey key, ICryptoConnection crypto_connection ) throws XCrypto {
        // Every operation except close throws, so a generic key can never be generated, loaded or
        // exported through this class.
        throw XCryptoHsmFailure.getOperationNotSupported( "encryptUnderNewKsk" );
    }

    /**
     * The "exportUnderParent" method is not supported.
     */
    public String exportUnderParent( GenericKey key, ICryptoConnection crypto_connection ) throws XCrypto {
        // Throws on every call; generic keys cannot be exported under a parent on this device.
        throw XCryptoHsmFailure.getOperationNotSupported( "exportUnderParent" );
    }

    /**
     * The "generate" method is not supported.
     */
    public void generate( GenericKey key, ICryptoConnection crypto_connection ) throws XCrypto {
        throw XCryptoHsmFailure.getOperationNotSupported( "generate" );
    }

    /**
     * The "loadClear" method is not supported.
     */
    public void loadClear( String clear_key, String expected_check_digits, 
            GenericKey key, ICryptoConnection crypto_connection ) throws XCrypto 
    {
        throw XCryptoHsmFailure.getOperationNotSupported( "loadClear" );
    }

    /**
     * The "loadEncrypted" method is not supported.
     */
    public void loadEncrypted( String key_under_parent, String check_digits, 
            GenericKey key, ICryptoConnection crypto_connection ) throws XCrypto 
    {
        // Throws before the arguments are read, so null arguments are never touched.
        throw XCryptoHsmFailure.getOperationNotSupported( "loadEncrypted" );
    }
}
