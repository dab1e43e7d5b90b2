/*
 * Base for factories that are always hardware-based, since the check is final, and that also
 * supply an HSM message factory.
 */
package belvidor.realtime.apps.certmgr.crypto;

import belvidor.realtime.sdk.crypto.AHsmMsgFactory;

public abstract class AHardwareBasedCryptoFactory extends ACryptoFactory 
{
    @Override
    public final boolean isHardwareBased()
    {
        return true;
    }

    public abstract AHsmMsgFactory getHsmMsgFactory();
}
