/*
 * Defines a warning event for an attempt to return a counter for a numeric object ID that must
 * come from the implementation which issued that ID. Callers may pass any subset of contexts,
 * parameters and raw data. The shorter constructors substitute null for missing arguments and
 * chain to the three-argument constructor. That constructor is the only place AEventRecord is
 * invoked, with this event's constant ID, derived support ID, interface name, Warning category and
 * two parameter sources.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/** 
 * An attempt was made to return a counter for the numeric object ID @arg/@arg. Perfomance counters for the numeric object ID must be returned by the @arg implementation which returned the numeric object ID.
 *
 */
public class PerfExtInvalidNumericObjectid extends AEventRecord
{
    private static final Object[] PARAM_SOURCES = { 0, // first '@arg'
                                                    1 // second '@arg'
                                                    };

    public static final int EVENT_ID = 0x800019CE;
    /**
     * Recomputed from EVENT_ID when the class initializes, so the two cannot drift apart.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Neither close array is set; both go to AEventRecord as null.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public PerfExtInvalidNumericObjectid()
    {
        this(null, null, null);
    }

    public PerfExtInvalidNumericObjectid(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // The category array is rebuilt per instance and holds only Warning.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance() }, 
                contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);        
    }

    public PerfExtInvalidNumericObjectid(AContext[] contexts, Object[] parameters)
    {
        // Equivalent to the full constructor with null data.
        this(contexts, parameters, null);
    }

    public PerfExtInvalidNumericObjectid(Object[] parameters)
    {
        this(null, parameters, null);
    }

    public PerfExtInvalidNumericObjectid(Object[] parameters, byte[] data)
    {
        this(null, parameters, data);        
    }

    public PerfExtInvalidNumericObjectid(AContext[] contexts)
    {
        this(contexts, null, null);        
    }

    public PerfExtInvalidNumericObjectid(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);        
    }
    
    public PerfExtInvalidNumericObjectid(byte[] data)
    {
        // Accepts raw data alone and leaves contexts and parameters null.
        this(null, null, data);        
    }
}
