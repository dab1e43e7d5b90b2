/*
 * Declares a Warning and OperationalIssue event record whose EVENT_ID and SUPPORT_ID are read by
 * TrendLongRspTimeThresholdCleared to fill that record's closing lists. Its own closing lists are
 * null. Every constructor collapses into the three-argument one, which calls AEventRecord with the
 * fixed constants and the caller's arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TrendContext;

public class TrendLongRspTimeThresholdTripped extends AEventRecord
{
    /**
     * Seven entries with the integers 0 to 3; EntityContext comes after position 2, and
     * TrendContext is last.
     */
    private static final Object[] PARAM_SOURCES = 
    {        
        ApplicationContext.class, 0, 1, 2, EntityContext.class, 3, TrendContext.class
    };
        
    /**
     * Referenced from the cleared record, so changing it changes what that record closes once both
     * classes are recompiled.
     */
    public static final int    EVENT_ID                        = 0x80001B5C;
    /**
     * Also read by the cleared record; because it is a method result, it is set when this class
     * initializes.
     */
    public static final int    SUPPORT_ID                      = AEventRecord.getLowWord (EVENT_ID);
    private static final int[] CLOSES                          = null;
    private static final int[] CLOSES_SUPPORT_IDS              = null;
    private static final String SUPPORT_INTERFACE              = "RealtimeSDK";

    public TrendLongRspTimeThresholdTripped ()
    {
        this ((AContext[])null, (Object[] )null, (byte[])null);
    }

    /**
     * Any category or id change made here reaches all seven other constructors, since each one
     * delegates to this one.
     */
    public TrendLongRspTimeThresholdTripped (AContext[] context, Object[] detail, byte[] data)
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

    public TrendLongRspTimeThresholdTripped (AContext[] context, Object[] detail)
    {
        this (context, detail, (byte[])null);
    }

    public TrendLongRspTimeThresholdTripped (Object[] detail)
    {
        this ((AContext[])null, detail, (byte[])null);
    }

    public TrendLongRspTimeThresholdTripped (Object[] detail, byte[] data)
    {
        this ((AContext[])null, detail, data);
    }

    public TrendLongRspTimeThresholdTripped (AContext[] context)
    {
        this (context, (Object[])null, (byte[])null);
    }

    public TrendLongRspTimeThresholdTripped (AContext[] context, byte[] data)
    {
        this (context, (Object[])null, data);
    }

    public TrendLongRspTimeThresholdTripped (byte[] data)
    {
        this ((AContext[])null, (Object[])null, data);
    }
}
