/*
 * Defines a warning event reporting that code was requested for counters removed from the
 * operating system. The single substantive constructor forwards contexts, parameters and data to
 * AEventRecord with fixed identifiers, the Warning category and a one-entry parameter source list.
 * Every other constructor is a shortcut that supplies null for the omitted pieces before calling
 * it. As a result, no instance is created without passing through that one super call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/** 
 * Peformance Counter Extension requested code for counters that were removed from the operating system: @arg. This performance monitor component can only return counter values for active counters.
 *
 */
public class PerfExtForeignCountersRequested extends AEventRecord
{
    private static final Object[] PARAM_SOURCES = { 0 // '@arg'
                                                    };

    public static final int EVENT_ID = 0x800019CC;
    /**
     * Follows from EVENT_ID through AEventRecord.getLowWord, evaluated once when the class loads.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Null close arrays are passed through to AEventRecord unchanged.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public PerfExtForeignCountersRequested()
    {
        this(null, null, null);
    }

    public PerfExtForeignCountersRequested(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // Each record gets exactly one category, the Warning instance.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance() }, 
                contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);        
    }

    public PerfExtForeignCountersRequested(AContext[] contexts, Object[] parameters)
    {
        // Omitting data here is the same as passing null for it.
        this(contexts, parameters, null);
    }

    public PerfExtForeignCountersRequested(Object[] parameters)
    {
        this(null, parameters, null);
    }

    public PerfExtForeignCountersRequested(Object[] parameters, byte[] data)
    {
        this(null, parameters, data);        
    }

    public PerfExtForeignCountersRequested(AContext[] contexts)
    {
        this(contexts, null, null);        
    }

    public PerfExtForeignCountersRequested(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);        
    }
    
    public PerfExtForeignCountersRequested(byte[] data)
    {
        // Only the data argument is kept; contexts and parameters become null.
        this(null, null, data);        
    }
}
