/*
 * Declares the Warning and OperationalIssue record whose EVENT_ID and SUPPORT_ID fill the closing
 * arrays of TrendNoTransactionActivityCleared. It closes nothing itself. Every overload ends in
 * the three-argument constructor, which passes the class constants and the caller's arrays to
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TrendContext;

public class TrendNoTransactionActivityTripped extends AEventRecord
{
    /**
     * The integers 0 and 1 precede EntityContext and TrendContext; the cleared record keeps only
     * position 0.
     */
    private static final Object[] PARAM_SOURCES = 
    {        
        ApplicationContext.class, 0, 1, EntityContext.class, TrendContext.class
    };
        
    /**
     * Public and a compile-time constant; the cleared record copies it into its closing list.
     */
    public static final int    EVENT_ID                        = 0x80001B5A;
    public static final int    SUPPORT_ID                      = AEventRecord.getLowWord (EVENT_ID);
    /**
     * Null closing lists, so constructing this record names no other event as closed.
     */
    private static final int[] CLOSES                          = null;
    private static final int[] CLOSES_SUPPORT_IDS              = null;
    private static final String SUPPORT_INTERFACE              = "RealtimeSDK";

    public TrendNoTransactionActivityTripped ()
    {
        this ((AContext[])null, (Object[] )null, (byte[])null);
    }

    /**
     * The caller's context, detail and data arrays go to AEventRecord as given, whether or not
     * they are null.
     */
    public TrendNoTransactionActivityTripped (AContext[] context, Object[] detail, byte[] data)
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

    public TrendNoTransactionActivityTripped (AContext[] context, Object[] detail)
    {
        this (context, detail, (byte[])null);
    }

    public TrendNoTransactionActivityTripped (Object[] detail)
    {
        this ((AContext[])null, detail, (byte[])null);
    }

    public TrendNoTransactionActivityTripped (Object[] detail, byte[] data)
    {
        this ((AContext[])null, detail, data);
    }

    public TrendNoTransactionActivityTripped (AContext[] context)
    {
        this (context, (Object[])null, (byte[])null);
    }

    public TrendNoTransactionActivityTripped (AContext[] context, byte[] data)
    {
        this (context, (Object[])null, data);
    }

    /**
     * Data-only overload; context and detail are null.
     */
    public TrendNoTransactionActivityTripped (byte[] data)
    {
        this ((AContext[])null, (Object[])null, data);
    }
}
