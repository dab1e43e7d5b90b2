package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.AGenericKeyImplFactory;
import belvidor.realtime.sdk.crypto.IHmackImpl;

/**
 * Factory for the RG7000 generic key implementations.
 */
public class RG7000GenericKeyImplFactory extends AGenericKeyImplFactory {
    
    /**
     * Created once per factory, so every call to getIHmackImpl returns the same shared instance.
     */
    private IHmackImpl hmackImpl = new RG7000HmackImpl();
     
    /**
     * @return an IHmackImpl implementation.
     */
    public IHmackImpl getIHmackImpl() {
        return hmackImpl;
    }
}
