/*
 * Defines a warning event raised when a component name cannot be read from the performance object
 * information foreign language table. The seven constructors cover the combinations of optional
 * contexts, parameters and raw data. The six shorter ones pass null for what they omit and
 * delegate to the full constructor. The full constructor hands those values to AEventRecord
 * together with this class's fixed event ID, support ID, interface name and a single Warning
 * category.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/** 
 * Failed to read a component name from performance object information foreign language table.
 *
 */
public class PerfExtFailedToReadComponentName extends AEventRecord
{
    /**
     * Holds three sources, 0 through 2, one for each value named in the inline notes. The same
     * array is shared by every instance, since it is a static constant.
     */
    private static final Object[] PARAM_SOURCES = { 0, // component id
                                                    1, // foreign OID
                                                    2, // error code 
                                                    };

    public static final int EVENT_ID = 0x800019CF;
    /**
     * Derived from EVENT_ID at class initialization rather than written out, which keeps the two
     * identifiers consistent.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * No closed events are declared: CLOSES and CLOSES_SUPPORT_IDS are both null.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public PerfExtFailedToReadComponentName()
    {
        this(null, null, null);
    }

    public PerfExtFailedToReadComponentName(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // A new one-element category array holding the Warning instance is built for each record.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance() }, 
                contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);        
    }

    public PerfExtFailedToReadComponentName(AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, null);
    }

    public PerfExtFailedToReadComponentName(Object[] parameters)
    {
        this(null, parameters, null);
    }

    public PerfExtFailedToReadComponentName(Object[] parameters, byte[] data)
    {
        this(null, parameters, data);        
    }

    public PerfExtFailedToReadComponentName(AContext[] contexts)
    {
        this(contexts, null, null);        
    }

    public PerfExtFailedToReadComponentName(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);        
    }
    
    public PerfExtFailedToReadComponentName(byte[] data)
    {
        // Used when only raw data is at hand; contexts and parameters stay null.
        this(null, null, data);        
    }
}
