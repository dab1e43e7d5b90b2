/*
 * Declares an event record type with the Informational and ConfigurationError categories. Each
 * constructor narrows to the three-argument one, which combines the caller's contexts, detail and
 * data with the fixed ids, support interface name and parameter layout before calling
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class TrendInitializationWarning extends AEventRecord
{
    /**
     * ApplicationContext plus the four integer positions 0 to 3, the most among the records here
     * that name no EntityContext or TrendContext.
     */
    private static final Object[] PARAM_SOURCES = 
    {        
        ApplicationContext.class, 0, 1, 2, 3
    };
        
    public static final int    EVENT_ID                        = 0x40001B61;
    public static final int    SUPPORT_ID                      = AEventRecord.getLowWord (EVENT_ID);
    private static final int[] CLOSES                          = null;
    private static final int[] CLOSES_SUPPORT_IDS              = null;
    /**
     * Same support interface name as every other record in this group.
     */
    private static final String SUPPORT_INTERFACE              = "RealtimeSDK";

    public TrendInitializationWarning ()
    {
        this ((AContext[])null, (Object[] )null, (byte[])null);
    }

    public TrendInitializationWarning (AContext[] context, Object[] detail, byte[] data)
    {
        super (EVENT_ID, 
            SUPPORT_INTERFACE,
            SUPPORT_ID,
            new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Informational.getInstance(), 
                              belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance() },
            context,
            detail,
            PARAM_SOURCES,
            CLOSES,
            CLOSES_SUPPORT_IDS,
            data);
    }

    public TrendInitializationWarning (AContext[] context, Object[] detail)
    {
        this (context, detail, (byte[])null);
    }

    /**
     * Detail-only overload; the casts on the null arguments keep the call pointing at the
     * three-argument constructor rather than another overload.
     */
    public TrendInitializationWarning (Object[] detail)
    {
        this ((AContext[])null, detail, (byte[])null);
    }

    public TrendInitializationWarning (Object[] detail, byte[] data)
    {
        this ((AContext[])null, detail, data);
    }

    public TrendInitializationWarning (AContext[] context)
    {
        this (context, (Object[])null, (byte[])null);
    }

    public TrendInitializationWarning (AContext[] context, byte[] data)
    {
        this (context, (Object[])null, data);
    }

    /**
     * Data-only overload; context and detail arrive as null.
     */
    public TrendInitializationWarning (byte[] data)
    {
        this ((AContext[])null, (Object[])null, data);
    }
}
