/*
 * Builds the error record for a non-repeat completion message that was already processed, tagged
 * Error and OperationalIssue. The six shorter constructors fill omitted context, detail or data
 * with null and forward to the three-argument constructor. That constructor alone calls the
 * superclass constructor with the fixed id, interface name, categories and parameter sources.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

/**
 * (-1073736576) Non repeat completion message has already been processed - Do
 * Not Respond again with a completion response (assuming message in question is
 * not a resubmission of a previously submitted completion)
 * 
 */
public class TranmgrDuplicateCompletionError extends AEventRecord {
    /**
     * TransactionContext, then an autoboxed Integer 0, passed to the superclass in this order.
     */
    private static final Object[] PARAM_SOURCES = { TransactionContext.class, 0 };

    public static final int EVENT_ID = -1073736576;

    /**
     * Derived once at class initialisation from EVENT_ID through AEventRecord.getLowWord, so it
     * follows any edit to EVENT_ID.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrDuplicateCompletionError() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public TranmgrDuplicateCompletionError(AContext[] context, Object[] detail, byte[] data) {
        // Error is fully qualified because no import names the category; unqualified, it could
        // resolve to java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrDuplicateCompletionError(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public TranmgrDuplicateCompletionError(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public TranmgrDuplicateCompletionError(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    /**
     * An AContext[] argument chooses this constructor over the Object[] one as the more specific
     * type. A bare null chooses neither and does not compile.
     */
    public TranmgrDuplicateCompletionError(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public TranmgrDuplicateCompletionError(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public TranmgrDuplicateCompletionError(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
