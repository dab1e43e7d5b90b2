/*
 * Key implementation factory built on the SDK base class of the same simple name; it rejects every
 * request for a custom public key.
 */
package belvidor.realtime.apps.certmgr.crypto;

import belvidor.realtime.sdk.crypto.APkiKeyPairContents;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public abstract class APkiKeyImplFactory extends belvidor.realtime.sdk.crypto.APkiKeyImplFactory
{
    @Override
    public PkiPublicKey getCustomPublicKey(APkiKeyPairContents key_pair_contents, String custom_algorithm_name)
    throws XCrypto
    {
        // Throws whatever contents or algorithm name is passed in; a subclass must override this
        // method to support a custom algorithm.
        throw new XSoftwareFailure("Custom public/private keys are not supported.");
    }
}
