/*
 * Abstract factory that reports whether it is hardware-based and supplies the key and key-pair
 * implementation factories.
 */
package belvidor.realtime.apps.certmgr.crypto;

public abstract class ACryptoFactory 
{
    public abstract boolean isHardwareBased();

    public abstract APkiKeyImplFactory getPkiKeyImplFactory();

    public abstract APkiKeyPairImplFactory getPkiKeyPairImplFactory();
}
