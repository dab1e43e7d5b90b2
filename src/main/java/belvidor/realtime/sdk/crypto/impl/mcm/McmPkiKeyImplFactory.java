/*
 * Tells callers that McM crypto systems have no PKI key implementations. Both getters throw the
 * not-supported XCrypto for HsmType.MCM instead of returning an object, so no public or private
 * key implementation is ever created here.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.HsmType;

public class McmPkiKeyImplFactory extends belvidor.realtime.sdk.crypto.APkiKeyImplFactory
{
    
    //  =========================================================================================================================
    //  implementation of APkiKeyImplFactory
    //  =========================================================================================================================
        
    public belvidor.realtime.sdk.crypto.IPkiPublicKeyImpl getIPkiPublicKeyImpl()
    throws belvidor.realtime.sdk.crypto.XCrypto
    {
        // Never returns; callers get an exception, not null.
        throw belvidor.realtime.sdk.crypto.XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM,"instantiating PKI public key");
    }
        

    public belvidor.realtime.sdk.crypto.IPkiPrivateKeyImpl getIPkiPrivateKeyImpl()
    throws belvidor.realtime.sdk.crypto.XCrypto
    {
        throw belvidor.realtime.sdk.crypto.XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM,"instantiating PKI private key");
    }


}
