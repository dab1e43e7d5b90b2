/*
 * Defines one event record type with fixed metadata: its event id, a support id derived from it,
 * the interface name, the Warning and LegacyEventLogEvent categories and its parameter sources.
 * Callers add their own contexts, objects and bytes. Each constructor ends in the three-argument
 * one, which passes all of this to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrIgnoreSourceMsgTranCompletion extends AEventRecord
{


    public TranmgrIgnoreSourceMsgTranCompletion()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * This is the only constructor that calls super. Each shorter overload delegates here and
     * passes null for whatever it does not take, so any change to what goes up to AEventRecord
     * belongs in this one place.
     */
    public TranmgrIgnoreSourceMsgTranCompletion(AContext[] ca, Object[] oa, byte[] b)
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

    public TranmgrIgnoreSourceMsgTranCompletion(AContext[] ca, Object[] oa)
    {
        this(ca, oa, (byte[])null);
    }

    /**
     * Three one-argument constructors take array types, so a caller passing a bare null must cast
     * it to choose one.
     */
    public TranmgrIgnoreSourceMsgTranCompletion(Object[] oses)
    {
        this((AContext[])null, oses, (byte[])null);
    }

    public TranmgrIgnoreSourceMsgTranCompletion(Object[] oses, byte[] b)
    {
        this((AContext[])null, oses, b);
    }

    public TranmgrIgnoreSourceMsgTranCompletion(AContext[] cses)
    {
        this(cses, (Object[])null, (byte[])null);
    }

    public TranmgrIgnoreSourceMsgTranCompletion(AContext[] cses, byte[] b)
    {
        this(cses, (Object[])null, b);
    }

    public TranmgrIgnoreSourceMsgTranCompletion(byte[] b)
    {
        this((AContext[])null, (Object[])null, b);
    }


    /**
     * Mixes context classes with Integer values autoboxed from the int literals, and goes to
     * AEventRecord in exactly this order.
     */
    private static final Object[] PARAM_SOURCES =
    {
        NodeContext.class,
        0,
        MessageContext.class,
        1
    };

    public static final int EVENT_ID = 0x800013B7;
    /**
     * Computed by a getLowWord call during class initialization, so it follows any edit to
     * EVENT_ID, but unlike EVENT_ID it is not a compile-time constant.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
}
