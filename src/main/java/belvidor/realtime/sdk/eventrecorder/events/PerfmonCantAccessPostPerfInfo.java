/*
 * Defines a warning event for a performance counter utility that could not access the file of
 * posted performance information. All constructors converge on the three-argument one, with
 * missing contexts, parameters or data set to null. That constructor forwards to AEventRecord with
 * the fixed event and support IDs, the interface name and two categories, Warning followed by
 * LegacyEventLogEvent. It also passes one parameter source.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/** 
 * A performance counter utility could not access the file containing performance information posted by @arg/@arg because of the following error: @arg (@arg).
 *
 */
public class PerfmonCantAccessPostPerfInfo extends AEventRecord
{
    /**
     * One source, 0, which the inline note names as the posted performance information filename.
     */
    private static final Object[] PARAM_SOURCES = { 0 // postPerfInfoFilename
                                                    };

    public static final int EVENT_ID = 0x8000044D;
    /**
     * Taken from EVENT_ID via AEventRecord.getLowWord at class initialization.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Both close arrays stay null and are forwarded unchanged.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public PerfmonCantAccessPostPerfInfo()
    {
        this(null, null, null);
    }

    public PerfmonCantAccessPostPerfInfo(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // Unlike Warning-only events, this one lists two categories, in the order Warning then
        // LegacyEventLogEvent.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance() }, 
                contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);        
    }

    public PerfmonCantAccessPostPerfInfo(AContext[] contexts, Object[] parameters)
    {
        // Leaves data null while keeping the given contexts and parameters.
        this(contexts, parameters, null);
    }

    public PerfmonCantAccessPostPerfInfo(Object[] parameters)
    {
        this(null, parameters, null);
    }

    public PerfmonCantAccessPostPerfInfo(Object[] parameters, byte[] data)
    {
        this(null, parameters, data);        
    }

    public PerfmonCantAccessPostPerfInfo(AContext[] contexts)
    {
        this(contexts, null, null);        
    }

    public PerfmonCantAccessPostPerfInfo(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);        
    }
    
    public PerfmonCantAccessPostPerfInfo(byte[] data)
    {
        // Only raw data is supplied; contexts and parameters are null.
        this(null, null, data);        
    }
}
