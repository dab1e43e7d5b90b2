/*
 * Defines a warning event record for a failed allocation of the foreign OID list. Every shorter
 * constructor fills its missing arguments with null and delegates to the three-argument
 * constructor. That constructor passes the class's fixed identifiers, a Warning category, the
 * parameter sources and the close arrays to AEventRecord, along with the caller's contexts,
 * parameters and data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/** 
 * Failed to allocate memory for the list of foreign OIDs.
 *
 */
public class PerfExtFailedToAllocOidList extends AEventRecord
{
    /**
     * Declares a single parameter source, 0. AEventRecord receives this array unchanged from every
     * constructor.
     */
    private static final Object[] PARAM_SOURCES = { 0 };

    public static final int EVENT_ID = 0x800019CD;
    /**
     * Computed from EVENT_ID when the class initializes, so editing EVENT_ID also changes this
     * value.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Both close arrays are null and reach AEventRecord as null in every construction.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public PerfExtFailedToAllocOidList()
    {
        // With no arguments, contexts, parameters and data are all null.
        this(null, null, null);
    }

    public PerfExtFailedToAllocOidList(AContext[] contexts, Object[] parameters, byte[] data)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance() }, 
                contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);        
    }

    public PerfExtFailedToAllocOidList(AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, null);
    }

    public PerfExtFailedToAllocOidList(Object[] parameters)
    {
        this(null, parameters, null);
    }

    public PerfExtFailedToAllocOidList(Object[] parameters, byte[] data)
    {
        this(null, parameters, data);        
    }

    public PerfExtFailedToAllocOidList(AContext[] contexts)
    {
        this(contexts, null, null);        
    }

    public PerfExtFailedToAllocOidList(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);        
    }
    
    public PerfExtFailedToAllocOidList(byte[] data)
    {
        this(null, null, data);        
    }
}
