/*
 * Builds the warning record for an original request or completion that was discarded without any
 * external process being told of the advice, tagged Warning, MessageProcessing and
 * OperationalIssue. All constructors route through the three-argument one. That constructor passes
 * the superclass the fixed id, interface name, categories and parameter sources, plus the caller's
 * context, detail and data, with null for any the caller omitted.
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
 * (-2147478442) The original request/completion message was discarded without
 * notifying any external process about the advice. The RPG will have to
 * re-submit the advice once the Event Monitor/Terminal API is available
 * again...
 * 
 */
public class TranmgrDiscardAdviceOriginalTranExternalProcIncomplete extends AEventRecord {
    /**
     * Two Integer entries, 0 and 1, sit between NodeContext and TranInfoContext. The array goes to
     * the superclass in exactly this order, so inserting or moving an entry shifts every entry
     * after it.
     */
    private static final Object[] PARAM_SOURCES = { NodeContext.class, 0, 1, TranInfoContext.class };

    /**
     * A compile-time constant; classes that read it inline the value at their own compile time.
     */
    public static final int EVENT_ID = -2147478442;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrDiscardAdviceOriginalTranExternalProcIncomplete() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public TranmgrDiscardAdviceOriginalTranExternalProcIncomplete(AContext[] context, Object[] detail, byte[] data) {
        // This is the only call to super in the class, so changes to the categories or the fixed
        // arguments belong here alone.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), MessageProcessing.getInstance(), OperationalIssue.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrDiscardAdviceOriginalTranExternalProcIncomplete(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public TranmgrDiscardAdviceOriginalTranExternalProcIncomplete(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public TranmgrDiscardAdviceOriginalTranExternalProcIncomplete(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public TranmgrDiscardAdviceOriginalTranExternalProcIncomplete(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public TranmgrDiscardAdviceOriginalTranExternalProcIncomplete(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public TranmgrDiscardAdviceOriginalTranExternalProcIncomplete(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
