/*
 * Defines one event record type tagged Warning and LegacyEventLogEvent for the Transaction Manager
 * interface. All constructor overloads reduce to the three-argument form, which passes the
 * caller's contexts, objects and bytes to AEventRecord together with this class's static metadata.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

public class TranmgrIgnoredLateResponseSentRev extends AEventRecord
{


    public TranmgrIgnoredLateResponseSentRev()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * Every other constructor ends here, passing null for the parts it omits. The category array
     * is rebuilt for each instance.
     */
    public TranmgrIgnoredLateResponseSentRev(AContext[] ca, Object[] oa, byte[] b)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
            new ACategory[]
            {
                Warning.getInstance(),
                LegacyEventLogEvent.getInstance()
            },
            ca, oa, PARAM_SOURCES,
            CLOSES, CLOSES_SUPPORT_IDS, b);
    }

    public TranmgrIgnoredLateResponseSentRev(AContext[] ca, Object[] oa)
    {
        this(ca, oa, (byte[])null);
    }

    /**
     * The Object[] and AContext[] overloads differ only in which array is filled; the other one is
     * passed as null.
     */
    public TranmgrIgnoredLateResponseSentRev(Object[] oses)
    {
        this((AContext[])null, oses, (byte[])null);
    }

    public TranmgrIgnoredLateResponseSentRev(Object[] oses, byte[] b)
    {
        this((AContext[])null, oses, b);
    }

    public TranmgrIgnoredLateResponseSentRev(AContext[] cses)
    {
        this(cses, (Object[])null, (byte[])null);
    }

    public TranmgrIgnoredLateResponseSentRev(AContext[] cses, byte[] b)
    {
        this(cses, (Object[])null, b);
    }

    public TranmgrIgnoredLateResponseSentRev(byte[] b)
    {
        this((AContext[])null, (Object[])null, b);
    }


    /**
     * Contains the same three context classes as TranmgrIgnoreUnknownNotificationResponseMsg,
     * followed by one Integer 0; the order is kept as AEventRecord receives it.
     */
    private static final Object[] PARAM_SOURCES =
    {
        MessageContext.class,
        NodeContext.class,
        TransactionContext.class,
        0
    };

    /**
     * A compile-time constant; SUPPORT_ID below is derived from it at class initialization.
     */
    public static final int EVENT_ID = 0x8000143A;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Both close arrays are passed up as null.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
}
