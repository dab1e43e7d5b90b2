package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.APkiKeyImplFactory;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.IPkiPrivateKeyImpl;
import belvidor.realtime.sdk.crypto.IPkiPublicKeyImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;

/*
 *  PKI key implementation factory for the Atalla. PKI keys are not supported,
 *  so every request fails with an operation not supported error.
 */


public class AtallaPkiKeyImplFactory extends APkiKeyImplFactory
{
    // implementation of the belvidor.realtime.sdk.crypto.IFactory interface
    //-----------------------------------------------------------------------

    /**
     *      Get an implementation instance of the PKI public key.
     *
     *  @return never returns; PKI public keys are not supported.
     *
     *  @exception  XCrypto always, as the operation is not supported.
     */
    @Override
    public  IPkiPublicKeyImpl getIPkiPublicKeyImpl()
                throws XCrypto
    {
        // This always throws, so no PKI public key can be created for this HSM type.
        throw XCryptoHsmFailure.getOperationNotSupported (HsmType.ATALLA, "instantiating PKI public key");
    }


    /**
     *      Get an implementation instance of the PKI private key.
     *
     *  @return never returns; PKI private keys are not supported.
     *
     *  @exception  XCrypto always, as the operation is not supported.
     */
    @Override
    public  IPkiPrivateKeyImpl getIPkiPrivateKeyImpl()
                throws XCrypto
    {
        // This always throws, so no PKI private key can be created for this HSM type.
        throw XCryptoHsmFailure.getOperationNotSupported (HsmType.ATALLA, "instantiating PKI private key");
    }
}
