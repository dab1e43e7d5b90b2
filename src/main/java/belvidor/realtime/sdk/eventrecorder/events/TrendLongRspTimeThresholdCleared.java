/*
 * Declares the clearing record paired with TrendLongRspTimeThresholdTripped. Besides the
 * Informational and OperationalIssue categories, it hands AEventRecord one-element CLOSES and
 * CLOSES_SUPPORT_IDS arrays built from that class's constants. The constructors follow the same
 * chain as the other records, all ending in the three-argument one.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TrendContext;

public class TrendLongRspTimeThresholdCleared extends AEventRecord
{
    /**
     * Unlike the tripped counterpart, EntityContext sits right after position 0 here, so the order
     * of context classes and integers differs between the two records.
     */
    private static final Object[] PARAM_SOURCES = 
    {        
        ApplicationContext.class, 0, EntityContext.class, 1, 2, 3, TrendContext.class
    };
        
    public static final int    EVENT_ID                        = 0x40001B5D;
    public static final int    SUPPORT_ID                      = AEventRecord.getLowWord (EVENT_ID);
    /**
     * The tripped record's EVENT_ID is a compile-time constant, so its value is copied into this
     * class when it is compiled; an edit there takes effect here only after this class is
     * recompiled.
     */
    private static final int[] CLOSES                          = 
    {        
        TrendLongRspTimeThresholdTripped.EVENT_ID
    };
    /**
     * Reading SUPPORT_ID, which is not a constant, triggers initialization of
     * TrendLongRspTimeThresholdTripped; its single entry lines up by index with CLOSES.
     */
    private static final int[] CLOSES_SUPPORT_IDS              = 
    {        
        TrendLongRspTimeThresholdTripped.SUPPORT_ID
    };
    private static final String SUPPORT_INTERFACE              = "RealtimeSDK";

    public TrendLongRspTimeThresholdCleared ()
    {
        this ((AContext[])null, (Object[] )null, (byte[])null);
    }

    public TrendLongRspTimeThresholdCleared (AContext[] context, Object[] detail, byte[] data)
    {
        super (EVENT_ID, 
            SUPPORT_INTERFACE,
            SUPPORT_ID,
            new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Informational.getInstance(), 
                              belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance() },
            context,
            detail,
            PARAM_SOURCES,
            CLOSES,
            CLOSES_SUPPORT_IDS,
            data);
    }

    public TrendLongRspTimeThresholdCleared (AContext[] context, Object[] detail)
    {
        this (context, detail, (byte[])null);
    }

    public TrendLongRspTimeThresholdCleared (Object[] detail)
    {
        this ((AContext[])null, detail, (byte[])null);
    }

    public TrendLongRspTimeThresholdCleared (Object[] detail, byte[] data)
    {
        this ((AContext[])null, detail, data);
    }

    public TrendLongRspTimeThresholdCleared (AContext[] context)
    {
        this (context, (Object[])null, (byte[])null);
    }

    public TrendLongRspTimeThresholdCleared (AContext[] context, byte[] data)
    {
        this (context, (Object[])null, data);
    }

    public TrendLongRspTimeThresholdCleared (byte[] data)
    {
        this ((AContext[])null, (Object[])null, data);
    }
}
