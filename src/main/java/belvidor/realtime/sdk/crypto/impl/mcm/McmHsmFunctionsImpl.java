/*
 * Supplies the HSM-functions operations for McM crypto systems; the one shown, loading a weak PIN
 * list, is not supported and always throws.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.AHsmFunctionsImpl;
import belvidor.realtime.sdk.crypto.HsmType;

/**
* Implementation of AHsmFunctionsImpl for McM crypto systems.
*/
public class McmHsmFunctionsImpl extends AHsmFunctionsImpl 
{
//  =========================================================================================================================
//  implementation of AHsmFunctionsImpl
//  =========================================================================================================================
    
    public void loadWeakPins(
         belvidor.realtime.sdk.crypto.HsmFunctions     hsm_functions
        ,String[]                           weak_pins
        ,belvidor.realtime.sdk.crypto.ICryptoConnection    hsm_connection
        ) 
        throws belvidor.realtime.sdk.crypto.XCrypto
    {       
        // The weak PIN list and the connection are ignored; nothing is sent to the HSM.
        throw belvidor.realtime.sdk.crypto.XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM,"Load weak PINs");       
    }

}
