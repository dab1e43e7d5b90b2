/*
 * Builds the warning record for an original request or advice that was discarded without any
 * external process learning of the transaction completion, tagged Warning, MessageProcessing and
 * OperationalIssue. Every constructor delegates to the three-argument one, which alone calls the
 * superclass constructor. It passes the fixed id, interface name, categories and parameter sources
 * with the caller's context, detail and data, defaulting missing ones to null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

/**
 * (-2147478429) The original request/advice message was discarded without
 * notifying any external process about the transaction completion. The RPG/AFD
 * will have to re-submit the completion once the Event Monitor/Terminal API is
 * available again...
 * 
 */
public class TranmgrDiscardTranCompletionExternalProcIncomplete extends AEventRecord {
    /**
     * Object[] because it holds both Class objects and the autoboxed Integers 0 and 1; the
     * superclass receives it in this order.
     */
    private static final Object[] PARAM_SOURCES = { NodeContext.class, 0, 1, TranInfoContext.class };

    public static final int EVENT_ID = -2147478429;

    /**
     * Computed by AEventRecord.getLowWord when the class initialises, so it is read at run time
     * rather than inlined into other classes as EVENT_ID is.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrDiscardTranCompletionExternalProcIncomplete() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public TranmgrDiscardTranCompletionExternalProcIncomplete(AContext[] context, Object[] detail, byte[] data) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), MessageProcessing.getInstance(), OperationalIssue.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrDiscardTranCompletionExternalProcIncomplete(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    /**
     * A bare null cannot be passed to a one-argument constructor, because Object[], AContext[] and
     * byte[] make it ambiguous; a cast is needed to choose this one.
     */
    public TranmgrDiscardTranCompletionExternalProcIncomplete(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public TranmgrDiscardTranCompletionExternalProcIncomplete(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public TranmgrDiscardTranCompletionExternalProcIncomplete(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public TranmgrDiscardTranCompletionExternalProcIncomplete(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public TranmgrDiscardTranCompletionExternalProcIncomplete(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
