/*
 * Builds the error record for a disconnect of the remote node seen by the Transaction Manager,
 * tagged Error, OperationalIssue, RemoteDisconnected and LegacyEventLogEvent. All convenience
 * constructors pass null for what they omit and forward to the three-argument constructor, which
 * is the only one that calls the superclass constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

/**
 * (-1073736823) Disconnect of the remote node has been detected by the
 * Transaction Manager. Trying to restart dialog with the last message received
 * from the node.
 * 
 */
public class TranmgrDisconnected extends AEventRecord {
    /**
     * NodeContext followed by one Integer entry 0, handed to the superclass in this order.
     */
    private static final Object[] PARAM_SOURCES = { NodeContext.class, 0 };

    public static final int EVENT_ID = -1073736823;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrDisconnected() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public TranmgrDisconnected(AContext[] context, Object[] detail, byte[] data) {
        // Error is written fully qualified because no import names the category; an unqualified
        // Error could otherwise resolve to java.lang.Error, which every file sees without an
        // import.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), RemoteDisconnected.getInstance(), LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrDisconnected(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public TranmgrDisconnected(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public TranmgrDisconnected(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    /**
     * Static type picks the overload. An AContext[] lands here, while the same array held in an
     * Object[] variable goes to the detail constructor.
     */
    public TranmgrDisconnected(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public TranmgrDisconnected(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public TranmgrDisconnected(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
