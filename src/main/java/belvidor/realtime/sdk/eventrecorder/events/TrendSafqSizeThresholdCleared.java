/*
 * Declares an Informational and OperationalIssue clearing record. It gives AEventRecord a
 * one-element closing list and a matching support id list taken from
 * TrendSafqSizeThresholdTripped. As in the other records, all constructors route through the
 * three-argument one, supplying nulls for anything the caller omits.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TrendContext;

public class TrendSafqSizeThresholdCleared extends AEventRecord
{
    /**
     * Six entries in this order: ApplicationContext, position 0, EntityContext, positions 1 and 2,
     * then TrendContext.
     */
    private static final Object[] PARAM_SOURCES = 
    {        
        ApplicationContext.class, 0, EntityContext.class, 1, 2, TrendContext.class
    };
        
    public static final int    EVENT_ID                        = 0x40001B5F;
    public static final int    SUPPORT_ID                      = AEventRecord.getLowWord (EVENT_ID);
    /**
     * The id is written here as a literal, so this entry does not follow changes made to any other
     * class's constant.
     */
    private static final int[] CLOSES                          = 
    {        
        0x80001B5E
    };
    /**
     * Reading this non-constant field initializes TrendSafqSizeThresholdTripped during this
     * class's own static initialization; its index matches the entry in CLOSES.
     */
    private static final int[] CLOSES_SUPPORT_IDS              = 
    {        
        TrendSafqSizeThresholdTripped.SUPPORT_ID
    };
    private static final String SUPPORT_INTERFACE              = "RealtimeSDK";

    public TrendSafqSizeThresholdCleared ()
    {
        this ((AContext[])null, (Object[] )null, (byte[])null);
    }

    /**
     * Every overload reaches this constructor, so the closing lists go to the superclass for each
     * instance.
     */
    public TrendSafqSizeThresholdCleared (AContext[] context, Object[] detail, byte[] data)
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

    public TrendSafqSizeThresholdCleared (AContext[] context, Object[] detail)
    {
        this (context, detail, (byte[])null);
    }

    public TrendSafqSizeThresholdCleared (Object[] detail)
    {
        this ((AContext[])null, detail, (byte[])null);
    }

    public TrendSafqSizeThresholdCleared (Object[] detail, byte[] data)
    {
        this ((AContext[])null, detail, data);
    }

    public TrendSafqSizeThresholdCleared (AContext[] context)
    {
        this (context, (Object[])null, (byte[])null);
    }

    public TrendSafqSizeThresholdCleared (AContext[] context, byte[] data)
    {
        this (context, (Object[])null, data);
    }

    /**
     * Data-only overload; context and detail are null.
     */
    public TrendSafqSizeThresholdCleared (byte[] data)
    {
        this ((AContext[])null, (Object[])null, data);
    }
}
