/*
 * Defines a warning event for a performance counter utility that could not access a file map of
 * posted data; its message says event logging is temporarily disabled for the affected instance.
 * Constructors lacking some of contexts, parameters or data pass null for them to the
 * three-argument constructor. The three-argument constructor calls AEventRecord with this event's
 * fixed ID, support ID, interface name, one parameter source, null close arrays and the Warning
 * and LegacyEventLogEvent categories.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/** 
 * A performance counter utility could not access the file map containing data posted by @arg/@arg because of the following error: @arg (@arg). Event logging will be temporarily disabled for this @arg instance.
 *
 */
public class PerfmonCouldNotAccessFileMap extends AEventRecord
{
    /**
     * A single source, 0, which the inline note links to the application instance name.
     */
    private static final Object[] PARAM_SOURCES = { 0 // applicationInstanceName
                                                    };

    public static final int EVENT_ID = 0x80000456;
    /**
     * Derived from EVENT_ID at class initialization, so the two always correspond.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * No closed events: CLOSES and CLOSES_SUPPORT_IDS are both null.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public PerfmonCouldNotAccessFileMap()
    {
        this(null, null, null);
    }

    public PerfmonCouldNotAccessFileMap(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // Each record receives a newly built two-entry category array, Warning followed by
        // LegacyEventLogEvent.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance() }, 
                contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);        
    }

    public PerfmonCouldNotAccessFileMap(AContext[] contexts, Object[] parameters)
    {
        // Data is left out and passed as null.
        this(contexts, parameters, null);
    }

    public PerfmonCouldNotAccessFileMap(Object[] parameters)
    {
        this(null, parameters, null);
    }

    public PerfmonCouldNotAccessFileMap(Object[] parameters, byte[] data)
    {
        this(null, parameters, data);        
    }

    public PerfmonCouldNotAccessFileMap(AContext[] contexts)
    {
        this(contexts, null, null);        
    }

    public PerfmonCouldNotAccessFileMap(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);        
    }
    
    public PerfmonCouldNotAccessFileMap(byte[] data)
    {
        // Accepts raw data alone and passes null contexts and parameters.
        this(null, null, data);        
    }
}
