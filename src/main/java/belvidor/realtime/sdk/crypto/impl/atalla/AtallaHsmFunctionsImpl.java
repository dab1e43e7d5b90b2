/*
 * Weak PIN loading for the Atalla HSM always fails with an operation-not-supported error, raised
 * before any message is sent.
 */
package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.AHsmFunctionsImpl;
import belvidor.realtime.sdk.crypto.HsmFunctions;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;

public class AtallaHsmFunctionsImpl extends AHsmFunctionsImpl
{
    /**
     * None of the arguments are read, so callers must treat XCrypto as the expected outcome rather
     * than as a connection or data fault.
     */
    @Override
    public void loadWeakPins
    (
        HsmFunctions      hsm_functions,
        String[]          weak_pins,
        ICryptoConnection hsm_connection
    ) 
    throws XCrypto
    {
        // loading weak PINs is not supported for the Atalla
        throw XCryptoHsmFailure.getOperationNotSupported (HsmType.ATALLA, "Load weak PINs");
    }
}
