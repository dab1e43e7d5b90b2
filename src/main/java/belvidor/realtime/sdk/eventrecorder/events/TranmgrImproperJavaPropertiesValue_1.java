/*
 * Defines one event record type for the Transaction Manager interface, categorized Warning,
 * ConfigurationError and LegacyEventLogEvent. Its parameter sources are purely Integer values with
 * no context classes. Constructor overloads feed the three-argument form, which calls
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class TranmgrImproperJavaPropertiesValue_1 extends AEventRecord
{


    public TranmgrImproperJavaPropertiesValue_1()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * Sole super call. The three categories are listed in a fixed order, and the caller's arrays
     * pass through as given.
     */
    public TranmgrImproperJavaPropertiesValue_1(AContext[] ca, Object[] oa, byte[] b)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
            new ACategory[]
            {
                Warning.getInstance(),
                ConfigurationError.getInstance(),
                LegacyEventLogEvent.getInstance()
            },
            ca, oa, PARAM_SOURCES,
            CLOSES, CLOSES_SUPPORT_IDS, b);
    }

    public TranmgrImproperJavaPropertiesValue_1(AContext[] ca, Object[] oa)
    {
        this(ca, oa, (byte[])null);
    }

    /**
     * A caller supplying a literal null here must cast it to Object[], because the AContext[] and
     * byte[] overloads have the same arity.
     */
    public TranmgrImproperJavaPropertiesValue_1(Object[] oses)
    {
        this((AContext[])null, oses, (byte[])null);
    }

    public TranmgrImproperJavaPropertiesValue_1(Object[] oses, byte[] b)
    {
        this((AContext[])null, oses, b);
    }

    public TranmgrImproperJavaPropertiesValue_1(AContext[] cses)
    {
        this(cses, (Object[])null, (byte[])null);
    }

    public TranmgrImproperJavaPropertiesValue_1(AContext[] cses, byte[] b)
    {
        this(cses, (Object[])null, b);
    }

    public TranmgrImproperJavaPropertiesValue_1(byte[] b)
    {
        this((AContext[])null, (Object[])null, b);
    }


    /**
     * No context classes appear, so no context import is needed; the entries are the Integer
     * values 0, 1 and 2.
     */
    private static final Object[] PARAM_SOURCES =
    {
        0,
        1,
        2
    };

    public static final int EVENT_ID = 0x800013E5;
    /**
     * Computed from EVENT_ID via getLowWord at class initialization, not at compile time.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
}
