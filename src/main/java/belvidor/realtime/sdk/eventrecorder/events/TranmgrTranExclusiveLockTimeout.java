/*
 * Builds event records in the Error and OperationalIssue categories for the "Transaction Manager"
 * support interface, declaring five integer parameter sources, 0 through 4. The three-argument
 * constructor alone calls AEventRecord; the no-argument form and the five partial overloads
 * forward to it with null in each missing slot, so the event ID, categories and sources never vary
 * between instances.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class TranmgrTranExclusiveLockTimeout extends AEventRecord {

    public static final int EVENT_ID = 0xC000143B;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    // Required for constructing base AEventRecord object.
    private static final Object[] PARAM_SOURCES = {0, 1, 2, 3, 4};
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    // Allows creation of an event record of this type.
    public TranmgrTranExclusiveLockTimeout() {
        this(null, null, null);
    }

    // Allows creation of an event record of this type.
    public TranmgrTranExclusiveLockTimeout(final AContext[] contexts, final Object[] params, final byte[] data) {
        // Error is spelled with its package because the simple name would resolve to
        // java.lang.Error, which is implicitly imported and is not an ACategory.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance()}, contexts, params, PARAM_SOURCES,
                CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrTranExclusiveLockTimeout(final AContext[] contexts, final Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrTranExclusiveLockTimeout(final Object[] params, final byte[] data) {
        this(null, params, data);
    }

    public TranmgrTranExclusiveLockTimeout(final Object[] params) {
        this(null, params, null);
    }

    public TranmgrTranExclusiveLockTimeout(final AContext[] contexts, final byte[] data) {
        this(contexts, null, data);
    }

    /**
     * A bare null argument will not compile against the one-argument overloads, since the
     * AContext[] and byte[] forms are equally specific; cast it to pick one.
     */
    public TranmgrTranExclusiveLockTimeout(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrTranExclusiveLockTimeout(final byte[] data) {
        this(null, null, data);
    }

}
