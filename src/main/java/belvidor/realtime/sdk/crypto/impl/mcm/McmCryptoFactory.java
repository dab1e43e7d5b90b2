/*
 * Supplies the MCM implementations of the message, DES key, HSM function and PKI key factories
 * through the ACryptoFactory getters, so crypto code can be bound to MCM by picking this factory.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.ACryptoFactory;
import belvidor.realtime.sdk.crypto.ADesKeyImplFactory;
import belvidor.realtime.sdk.crypto.AHsmFunctionsImpl;
import belvidor.realtime.sdk.crypto.AHsmMsgFactory;
import belvidor.realtime.sdk.crypto.APkiKeyImplFactory;

/**
 * Implements <code>ACryptoFactory</code> for MCM.
 * <p>                                                                                  
 */
public class McmCryptoFactory extends ACryptoFactory {

    /**
     * Each getter builds a new object on every call and keeps no reference, so callers who need
     * one shared instance must hold on to it themselves.
     */
    public AHsmMsgFactory getHsmMsgFactory()            { return new McmMsgFactory(); }
    public ADesKeyImplFactory getDesKeyImplFactory()    { return new McmDesKeyImplFactory(); }
    public AHsmFunctionsImpl getHsmFunctionsImpl()      { return new McmHsmFunctionsImpl(); }
    public APkiKeyImplFactory getPkiKeyImplFactory()    { return new McmPkiKeyImplFactory(); }
   
}
