/*
 * Defines a warning event for a performance counter utility that failed to update the performance
 * application list data. The record's identity is set entirely in one super call inside the
 * three-argument constructor: event ID, derived support ID, interface name, a one-entry parameter
 * source list, null close arrays and the categories Warning and LegacyEventLogEvent. Every other
 * constructor supplies null for the arguments it lacks and delegates there.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/** 
 * This performance counter utility could not update the Windows performance application list data because of the following error: @arg (@arg).
 *
 */
public class PerfmonCantUpdatePerfAppListData extends AEventRecord
{
    /**
     * One source, 0, which the inline note describes as the error code.
     */
    private static final Object[] PARAM_SOURCES = { 0 // errorCode
                                                    };

    public static final int EVENT_ID = 0x80000451;
    /**
     * Taken from EVENT_ID through AEventRecord.getLowWord when the class initializes.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Both close arrays are null in every construction of this event.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public PerfmonCantUpdatePerfAppListData()
    {
        this(null, null, null);
    }

    public PerfmonCantUpdatePerfAppListData(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // A fresh category array is built per instance, with Warning first and LegacyEventLogEvent
        // second.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance() }, 
                contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);        
    }

    public PerfmonCantUpdatePerfAppListData(AContext[] contexts, Object[] parameters)
    {
        // The same as calling the full constructor with null data.
        this(contexts, parameters, null);
    }

    public PerfmonCantUpdatePerfAppListData(Object[] parameters)
    {
        this(null, parameters, null);
    }

    public PerfmonCantUpdatePerfAppListData(Object[] parameters, byte[] data)
    {
        this(null, parameters, data);        
    }

    public PerfmonCantUpdatePerfAppListData(AContext[] contexts)
    {
        this(contexts, null, null);        
    }

    public PerfmonCantUpdatePerfAppListData(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);        
    }
    
    public PerfmonCantUpdatePerfAppListData(byte[] data)
    {
        // Only the data argument is kept; contexts and parameters are null.
        this(null, null, data);        
    }
}
