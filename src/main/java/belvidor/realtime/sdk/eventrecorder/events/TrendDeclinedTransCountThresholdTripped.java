/*
 * Declares one kind of event record, tagged with the Warning and OperationalIssue categories.
 * Every constructor ends in the three-argument one, which passes AEventRecord the fixed ids, the
 * support interface name, the categories, the parameter layout and null closing lists. It also
 * passes whatever contexts, detail and data the caller gave, and any part the caller omits reaches
 * the superclass as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TrendContext;

public class TrendDeclinedTransCountThresholdTripped extends AEventRecord
{
    /**
     * Layout passed unchanged to the superclass, mixing context classes with the integers 0, 1 and
     * 2, which autobox to Integer; the entries keep the order written here.
     */
    private static final Object[] PARAM_SOURCES = 
    {        
        ApplicationContext.class, 0, 1, 2, EntityContext.class, TrendContext.class
    };
        
    public static final int    EVENT_ID                        = 0x80001B58;
    public static final int    SUPPORT_ID                      = AEventRecord.getLowWord (EVENT_ID);
    /**
     * Null rather than empty, so this event names no events that it closes; the support id list
     * below is null to match.
     */
    private static final int[] CLOSES                          = null;
    private static final int[] CLOSES_SUPPORT_IDS              = null;
    private static final String SUPPORT_INTERFACE              = "RealtimeSDK";

    public TrendDeclinedTransCountThresholdTripped ()
    {
        // The casts select the three-argument overload; three bare nulls would match several
        // constructors and fail to compile.
        this ((AContext[])null, (Object[] )null, (byte[])null);
    }

    public TrendDeclinedTransCountThresholdTripped (AContext[] context, Object[] detail, byte[] data)
    {
        super (EVENT_ID, 
            SUPPORT_INTERFACE,
            SUPPORT_ID,
            new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), 
                              belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance() },
            context,
            detail,
            PARAM_SOURCES,
            CLOSES,
            CLOSES_SUPPORT_IDS,
            data);
    }

    public TrendDeclinedTransCountThresholdTripped (AContext[] context, Object[] detail)
    {
        this (context, detail, (byte[])null);
    }

    public TrendDeclinedTransCountThresholdTripped (Object[] detail)
    {
        this ((AContext[])null, detail, (byte[])null);
    }

    public TrendDeclinedTransCountThresholdTripped (Object[] detail, byte[] data)
    {
        this ((AContext[])null, detail, data);
    }

    public TrendDeclinedTransCountThresholdTripped (AContext[] context)
    {
        this (context, (Object[])null, (byte[])null);
    }

    public TrendDeclinedTransCountThresholdTripped (AContext[] context, byte[] data)
    {
        this (context, (Object[])null, data);
    }

    public TrendDeclinedTransCountThresholdTripped (byte[] data)
    {
        this ((AContext[])null, (Object[])null, data);
    }
}
