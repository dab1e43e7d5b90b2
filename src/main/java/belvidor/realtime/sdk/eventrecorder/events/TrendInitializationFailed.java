/*
 * Declares an event record type carrying the Error and ConfigurationError categories, the only
 * record in this group that uses Error. Every overload reduces to the three-argument constructor,
 * which forwards the caller's arrays unchanged together with the class constants to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class TrendInitializationFailed extends AEventRecord
{
    /**
     * Shortest layout in this group: ApplicationContext followed only by the integers 0 and 1.
     */
    private static final Object[] PARAM_SOURCES = 
    {        
        ApplicationContext.class, 0, 1
    };
        
    public static final int    EVENT_ID                        = 0xC0001B60;
    public static final int    SUPPORT_ID                      = AEventRecord.getLowWord (EVENT_ID);
    /**
     * Both closing lists are null together; AEventRecord receives them as a pair in adjacent
     * argument positions.
     */
    private static final int[] CLOSES                          = null;
    private static final int[] CLOSES_SUPPORT_IDS              = null;
    private static final String SUPPORT_INTERFACE              = "RealtimeSDK";

    public TrendInitializationFailed ()
    {
        this ((AContext[])null, (Object[] )null, (byte[])null);
    }

    public TrendInitializationFailed (AContext[] context, Object[] detail, byte[] data)
    {
        // The category order is fixed as Error then ConfigurationError, and the array is recreated
        // on each construction.
        super (EVENT_ID, 
            SUPPORT_INTERFACE,
            SUPPORT_ID,
            new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
                              belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance() },
            context,
            detail,
            PARAM_SOURCES,
            CLOSES,
            CLOSES_SUPPORT_IDS,
            data);
    }

    public TrendInitializationFailed (AContext[] context, Object[] detail)
    {
        this (context, detail, (byte[])null);
    }

    /**
     * Builds a record from detail only; context and data reach the superclass as null.
     */
    public TrendInitializationFailed (Object[] detail)
    {
        this ((AContext[])null, detail, (byte[])null);
    }

    public TrendInitializationFailed (Object[] detail, byte[] data)
    {
        this ((AContext[])null, detail, data);
    }

    public TrendInitializationFailed (AContext[] context)
    {
        this (context, (Object[])null, (byte[])null);
    }

    public TrendInitializationFailed (AContext[] context, byte[] data)
    {
        this (context, (Object[])null, data);
    }

    public TrendInitializationFailed (byte[] data)
    {
        this ((AContext[])null, (Object[])null, data);
    }
}
