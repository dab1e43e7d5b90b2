/*
 * Defines a warning event for a performance counter utility that could not read the value of the
 * registry application list. Whatever combination of contexts, parameters and data a caller
 * supplies, the shorter constructors pass null for the rest and delegate to the three-argument
 * constructor. That constructor forwards everything to AEventRecord together with the class's
 * constant event and support IDs, interface name, single parameter source and two categories,
 * Warning and LegacyEventLogEvent.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/** 
 * This performance counter utility could not read the value of Windows registry application list because of the following error: @arg (@arg).
 *
 */
public class PerfmonCantReadPerfAppListValue extends AEventRecord
{
    /**
     * A single source, 0, which the inline note identifies as the error code.
     */
    private static final Object[] PARAM_SOURCES = { 0 // errorCode
                                                    };

    public static final int EVENT_ID = 0x8000044F;
    /**
     * Follows from EVENT_ID at class load, so it must not be edited independently.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * No close lists are declared; both arrays reach AEventRecord as null.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public PerfmonCantReadPerfAppListValue()
    {
        this(null, null, null);
    }

    public PerfmonCantReadPerfAppListValue(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // The two categories are placed in a new array for each record, in the order Warning then
        // LegacyEventLogEvent.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance() }, 
                contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);        
    }

    public PerfmonCantReadPerfAppListValue(AContext[] contexts, Object[] parameters)
    {
        // Passes null for data while forwarding the given contexts and parameters.
        this(contexts, parameters, null);
    }

    public PerfmonCantReadPerfAppListValue(Object[] parameters)
    {
        this(null, parameters, null);
    }

    public PerfmonCantReadPerfAppListValue(Object[] parameters, byte[] data)
    {
        this(null, parameters, data);        
    }

    public PerfmonCantReadPerfAppListValue(AContext[] contexts)
    {
        this(contexts, null, null);        
    }

    public PerfmonCantReadPerfAppListValue(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);        
    }
    
    public PerfmonCantReadPerfAppListValue(byte[] data)
    {
        // Raw data only; contexts and parameters default to null.
        this(null, null, data);        
    }
}
