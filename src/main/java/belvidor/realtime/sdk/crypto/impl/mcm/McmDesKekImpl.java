package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.IDesKekImpl;

/**
 * KEK key implementation for MCM HSM.
 */
public class McmDesKekImpl extends McmDesKeyImpl implements IDesKekImpl {
    // constructors ---------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Create the object that handles commands sent to the MCM HSM.
     */
    public McmDesKekImpl() {}

}
