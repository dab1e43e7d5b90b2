/*
 * Defines a warning event for a performance counter utility that failed to get a counter value.
 * Each constructor except the three-argument one fills omitted contexts, parameters or data with
 * null and calls it. The three-argument constructor in turn calls AEventRecord with this event's
 * constant ID, the support ID derived from it, the interface name and the categories Warning and
 * LegacyEventLogEvent. It also passes one parameter source and null close arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/** 
 * A performance counter utility was unable to get a counter value of @arg from @arg/@arg because of the following error: @arg (@arg). 
 *
 */
public class PerfmonCantReadCounterValue extends AEventRecord
{
    /**
     * A single source, 0, which the inline note names as the counter name.
     */
    private static final Object[] PARAM_SOURCES = { 0 // counterName
                                                    };

    public static final int EVENT_ID = 0x80000452;
    /**
     * Derived from EVENT_ID at class initialization rather than fixed separately.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Both close arrays are null and forwarded as such to AEventRecord.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public PerfmonCantReadCounterValue()
    {
        this(null, null, null);
    }

    public PerfmonCantReadCounterValue(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // The category array is created anew per record and lists Warning before
        // LegacyEventLogEvent.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance() }, 
                contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);        
    }

    public PerfmonCantReadCounterValue(AContext[] contexts, Object[] parameters)
    {
        // Same as the full constructor with data set to null.
        this(contexts, parameters, null);
    }

    public PerfmonCantReadCounterValue(Object[] parameters)
    {
        this(null, parameters, null);
    }

    public PerfmonCantReadCounterValue(Object[] parameters, byte[] data)
    {
        this(null, parameters, data);        
    }

    public PerfmonCantReadCounterValue(AContext[] contexts)
    {
        this(contexts, null, null);        
    }

    public PerfmonCantReadCounterValue(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);        
    }
    
    public PerfmonCantReadCounterValue(byte[] data)
    {
        // Builds the record from raw data alone; contexts and parameters stay null.
        this(null, null, data);        
    }
}
