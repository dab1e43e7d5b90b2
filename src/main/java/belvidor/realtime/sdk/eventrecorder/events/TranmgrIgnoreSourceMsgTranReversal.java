/*
 * Defines one event record type for the Transaction Manager interface, filed under Warning,
 * ConfigurationError and LegacyEventLogEvent. Each constructor chains to the three-argument one,
 * which adds the static id, category and parameter-source metadata before calling AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;

public class TranmgrIgnoreSourceMsgTranReversal extends AEventRecord
{


    public TranmgrIgnoreSourceMsgTranReversal()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * All other constructors land here. A new category array is built for each instance from the
     * three getInstance calls, in the order listed.
     */
    public TranmgrIgnoreSourceMsgTranReversal(AContext[] ca, Object[] oa, byte[] b)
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

    public TranmgrIgnoreSourceMsgTranReversal(AContext[] ca, Object[] oa)
    {
        this(ca, oa, (byte[])null);
    }

    /**
     * Takes only the object array, and sends contexts and bytes up as null.
     */
    public TranmgrIgnoreSourceMsgTranReversal(Object[] oses)
    {
        this((AContext[])null, oses, (byte[])null);
    }

    public TranmgrIgnoreSourceMsgTranReversal(Object[] oses, byte[] b)
    {
        this((AContext[])null, oses, b);
    }

    public TranmgrIgnoreSourceMsgTranReversal(AContext[] cses)
    {
        this(cses, (Object[])null, (byte[])null);
    }

    public TranmgrIgnoreSourceMsgTranReversal(AContext[] cses, byte[] b)
    {
        this(cses, (Object[])null, b);
    }

    public TranmgrIgnoreSourceMsgTranReversal(byte[] b)
    {
        this((AContext[])null, (Object[])null, b);
    }


    /**
     * Holds a single context class; the remaining entries are the Integer values 0, 1 and 2, kept
     * in this order.
     */
    private static final Object[] PARAM_SOURCES =
    {
        SourceNodeContext.class,
        0,
        1,
        2
    };

    /**
     * The constructors read these static fields even though they are declared after them. This
     * works because class initialization finishes before any constructor body runs.
     */
    public static final int EVENT_ID = 0x800013ED;
    /**
     * Derived from EVENT_ID through getLowWord, so editing EVENT_ID changes this value as well.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
}
