/*
 * Base for key-pair implementation factories: subclasses must supply the key-pair implementation,
 * and custom key pairs are refused unless a subclass overrides that method.
 */
package belvidor.realtime.apps.certmgr.crypto;

import belvidor.realtime.sdk.crypto.APkiKeyPairContents;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public abstract class APkiKeyPairImplFactory 
{
    public abstract IPkiKeyPairImpl getIPkiKeyPairImpl() throws XCrypto;

    public PkiKeyPair getCustomKeyPair(APkiKeyPairContents key_pair_contents, String custom_algorithm_name) 
        throws XCrypto
    {
        // Ignores both arguments and always throws, so every custom key-pair request fails at this
        // level.
        throw new XSoftwareFailure("Custom key pairs are not supported.");
    }
}
