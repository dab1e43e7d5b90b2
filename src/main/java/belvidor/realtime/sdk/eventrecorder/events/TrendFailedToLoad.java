/*
 * Declares one event record type tagged Warning and ConfigurationError. As in the other records,
 * each constructor delegates to the three-argument one, which passes the fixed constants plus the
 * caller's contexts, detail and data to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class TrendFailedToLoad extends AEventRecord
{
    /**
     * Only ApplicationContext appears here, followed by the integers 0, 1 and 2; unlike the
     * threshold records, there is no EntityContext or TrendContext entry.
     */
    private static final Object[] PARAM_SOURCES = 
    {        
        ApplicationContext.class, 0, 1, 2
    };
        
    public static final int    EVENT_ID                        = 0x80001B62;
    /**
     * Computed at class initialization from EVENT_ID through AEventRecord.getLowWord, so it is not
     * a compile-time constant and it changes whenever EVENT_ID does.
     */
    public static final int    SUPPORT_ID                      = AEventRecord.getLowWord (EVENT_ID);
    private static final int[] CLOSES                          = null;
    private static final int[] CLOSES_SUPPORT_IDS              = null;
    private static final String SUPPORT_INTERFACE              = "RealtimeSDK";

    public TrendFailedToLoad ()
    {
        this ((AContext[])null, (Object[] )null, (byte[])null);
    }

    /**
     * Sole path into super. A fresh two-element category array is built for each instance, and
     * null context, detail or data are passed through as given.
     */
    public TrendFailedToLoad (AContext[] context, Object[] detail, byte[] data)
    {
        super (EVENT_ID, 
            SUPPORT_INTERFACE,
            SUPPORT_ID,
            new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), 
                              belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance() },
            context,
            detail,
            PARAM_SOURCES,
            CLOSES,
            CLOSES_SUPPORT_IDS,
            data);
    }

    public TrendFailedToLoad (AContext[] context, Object[] detail)
    {
        this (context, detail, (byte[])null);
    }

    public TrendFailedToLoad (Object[] detail)
    {
        this ((AContext[])null, detail, (byte[])null);
    }

    public TrendFailedToLoad (Object[] detail, byte[] data)
    {
        this ((AContext[])null, detail, data);
    }

    public TrendFailedToLoad (AContext[] context)
    {
        this (context, (Object[])null, (byte[])null);
    }

    public TrendFailedToLoad (AContext[] context, byte[] data)
    {
        this (context, (Object[])null, data);
    }

    public TrendFailedToLoad (byte[] data)
    {
        this ((AContext[])null, (Object[])null, data);
    }
}
