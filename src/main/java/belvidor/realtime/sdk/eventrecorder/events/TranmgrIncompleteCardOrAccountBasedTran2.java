/*
 * Defines one event record type with the same four categories as
 * TranmgrIncompleteCardOrAccountBasedTran1 but its own event id and a parameter-source list that
 * includes an Integer entry. All overloads delegate to the three-argument constructor, which
 * passes the caller's contexts, objects and bytes to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

public class TranmgrIncompleteCardOrAccountBasedTran2 extends AEventRecord
{
    public TranmgrIncompleteCardOrAccountBasedTran2()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * Every other constructor chains here, passing null for missing parts. The categories are
     * fixed and listed in order.
     */
    public TranmgrIncompleteCardOrAccountBasedTran2(AContext[] ca, Object[] oa, byte[] b)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
            new ACategory[]
            {
                Warning.getInstance(),
                OperationalIssue.getInstance(),
                LegacyEventLogEvent.getInstance(),
                Declined.getInstance()
            },
            ca, oa, PARAM_SOURCES,
            CLOSES, CLOSES_SUPPORT_IDS, b);
    }

    public TranmgrIncompleteCardOrAccountBasedTran2(AContext[] ca, Object[] oa)
    {
        this(ca, oa, (byte[])null);
    }

    /**
     * Object-only form; contexts and the byte array are sent as null.
     */
    public TranmgrIncompleteCardOrAccountBasedTran2(Object[] oses)
    {
        this((AContext[])null, oses, (byte[])null);
    }

    public TranmgrIncompleteCardOrAccountBasedTran2(Object[] oses, byte[] b)
    {
        this((AContext[])null, oses, b);
    }

    public TranmgrIncompleteCardOrAccountBasedTran2(AContext[] cses)
    {
        this(cses, (Object[])null, (byte[])null);
    }

    public TranmgrIncompleteCardOrAccountBasedTran2(AContext[] cses, byte[] b)
    {
        this(cses, (Object[])null, b);
    }

    public TranmgrIncompleteCardOrAccountBasedTran2(byte[] b)
    {
        this((AContext[])null, (Object[])null, b);
    }


    /**
     * The Integer 0 sits between NodeContext and TranInfoContext, so reordering these entries
     * changes what AEventRecord receives at each position.
     */
    private static final Object[] PARAM_SOURCES =
    {
        MessageContext.class,
        NodeContext.class,
        0,
        TranInfoContext.class
    };

    public static final int EVENT_ID = 0x80001415;
    /**
     * Tied to EVENT_ID through getLowWord and set once when the class initializes.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    /**
     * Both close arrays reach AEventRecord as null.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
}
