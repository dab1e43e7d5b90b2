/*
 * Builds the event record raised when the Transaction Manager declines a request over a failed PIN
 * check. Every constructor ends in the three-argument one, which hands the superclass constructor
 * this class's fixed id, interface name, five categories, parameter sources and null close lists,
 * along with the caller's context, detail and data. Any argument a constructor leaves out arrives
 * there as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

/**
 * (-2147478607) Transaction Manager issued a decline because the PIN support
 * module encountered technical or security error while trying to verify the
 * PIN for this request. 
 * 
 */
public class TranmgrDeclineVerifyPinFailed extends AEventRecord {
    /**
     * Context classes and an autoboxed Integer 0 share this array, hence Object[]. It reaches the
     * superclass unchanged, so the order written here is the order the superclass sees.
     */
    private static final Object[] PARAM_SOURCES = { NodeContext.class, AcquirerContext.class, CardAcceptorContext.class, TerminalContext.class, CardContext.class, 0 };

    public static final int EVENT_ID = -2147478607;

    /**
     * Comes from a method call rather than a constant expression, so it is worked out once at
     * class initialisation. Unlike EVENT_ID, it is not copied into other classes at compile time.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrDeclineVerifyPinFailed() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public TranmgrDeclineVerifyPinFailed(AContext[] context, Object[] detail, byte[] data) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), Declined.getInstance(), SoftwareError.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrDeclineVerifyPinFailed(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    /**
     * The one-argument constructors take Object[], AContext[] and byte[], so a bare null argument
     * is ambiguous and will not compile without a cast.
     */
    public TranmgrDeclineVerifyPinFailed(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public TranmgrDeclineVerifyPinFailed(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public TranmgrDeclineVerifyPinFailed(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public TranmgrDeclineVerifyPinFailed(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public TranmgrDeclineVerifyPinFailed(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
