/*
 * Defines a warning event for a performance counter utility unable to open the registry key
 * holding an application's performance information. The shorter constructors replace each absent
 * argument with null and delegate to the three-argument constructor. That constructor passes the
 * caller's values to AEventRecord along with the fixed identifiers, the interface name, the single
 * parameter source and the categories. The categories are Warning and LegacyEventLogEvent.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/** 
 * A performance counter utility was unable to open the registry key for the performance information of @arg/@arg because of the following error: @arg (@arg).
 *
 */
public class PerfmonCantOpenObjectKey extends AEventRecord
{
    /**
     * A single source, 0, which the inline note ties to the application name.
     */
    private static final Object[] PARAM_SOURCES = { 0 // appName
                                                    };

    public static final int EVENT_ID = 0x8000045A;
    /**
     * Obtained from EVENT_ID when the class loads, so it changes whenever EVENT_ID does.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * No close lists: both arrays are null in every call to AEventRecord.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public PerfmonCantOpenObjectKey()
    {
        this(null, null, null);
    }

    public PerfmonCantOpenObjectKey(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // Every instance gets a fresh two-element category array, with Warning first and
        // LegacyEventLogEvent second.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance() }, 
                contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);        
    }

    public PerfmonCantOpenObjectKey(AContext[] contexts, Object[] parameters)
    {
        // The data argument defaults to null here.
        this(contexts, parameters, null);
    }

    public PerfmonCantOpenObjectKey(Object[] parameters)
    {
        this(null, parameters, null);
    }

    public PerfmonCantOpenObjectKey(Object[] parameters, byte[] data)
    {
        this(null, parameters, data);        
    }

    public PerfmonCantOpenObjectKey(AContext[] contexts)
    {
        this(contexts, null, null);        
    }

    public PerfmonCantOpenObjectKey(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);        
    }
    
    public PerfmonCantOpenObjectKey(byte[] data)
    {
        // Raw data is the only input kept; contexts and parameters are null.
        this(null, null, data);        
    }
}
