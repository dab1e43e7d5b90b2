/*
 * Declares the Informational and OperationalIssue record that lists
 * TrendNoTransactionActivityTripped in its closing arrays, handing both that record's event id and
 * its support id to AEventRecord. Each constructor variant forwards to the three-argument one,
 * with nulls for the omitted parts.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TrendContext;

public class TrendNoTransactionActivityCleared extends AEventRecord
{
    /**
     * Only one integer position, 0, sits between ApplicationContext and the EntityContext and
     * TrendContext classes; the tripped record adds position 1.
     */
    private static final Object[] PARAM_SOURCES = 
    {        
        ApplicationContext.class, 0, EntityContext.class, TrendContext.class
    };
        
    public static final int    EVENT_ID                        = 0x40001B5B;
    public static final int    SUPPORT_ID                      = AEventRecord.getLowWord (EVENT_ID);
    /**
     * One-element list whose value is copied in at compile time from the tripped record's constant
     * EVENT_ID.
     */
    private static final int[] CLOSES                          = 
    {        
        TrendNoTransactionActivityTripped.EVENT_ID
    };
    /**
     * Same length as CLOSES, one entry each, paired by index; reading this field initializes the
     * tripped class first.
     */
    private static final int[] CLOSES_SUPPORT_IDS              = 
    {        
        TrendNoTransactionActivityTripped.SUPPORT_ID
    };
    private static final String SUPPORT_INTERFACE              = "RealtimeSDK";

    public TrendNoTransactionActivityCleared ()
    {
        this ((AContext[])null, (Object[] )null, (byte[])null);
    }

    /**
     * The categories differ from the tripped record's only in that Informational replaces Warning.
     */
    public TrendNoTransactionActivityCleared (AContext[] context, Object[] detail, byte[] data)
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

    public TrendNoTransactionActivityCleared (AContext[] context, Object[] detail)
    {
        this (context, detail, (byte[])null);
    }

    public TrendNoTransactionActivityCleared (Object[] detail)
    {
        this ((AContext[])null, detail, (byte[])null);
    }

    public TrendNoTransactionActivityCleared (Object[] detail, byte[] data)
    {
        this ((AContext[])null, detail, data);
    }

    /**
     * Context-only overload; detail and data reach the superclass as null.
     */
    public TrendNoTransactionActivityCleared (AContext[] context)
    {
        this (context, (Object[])null, (byte[])null);
    }

    public TrendNoTransactionActivityCleared (AContext[] context, byte[] data)
    {
        this (context, (Object[])null, data);
    }

    public TrendNoTransactionActivityCleared (byte[] data)
    {
        this ((AContext[])null, (Object[])null, data);
    }
}
