/*
 * Builds Informational and Approved records under the "RealtimeSDK" support interface. Its
 * parameter sources are TransactionContext, integer 0 and NodeContext, in that order, handed as
 * declared to the base constructor. The three-argument constructor is the only one that calls
 * AEventRecord; all other overloads forward to it with null standing in for any omitted contexts,
 * parameters or data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Approved;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

public class TranmgrTransactionApproved extends AEventRecord {

    public static final int EVENT_ID = 0x40001400;

    /**
     * Derived from EVENT_ID via AEventRecord.getLowWord when the class initializes.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    // Required for constructing base AEventRecord object.
    private static final Object[] PARAM_SOURCES = {TransactionContext.class, 0, NodeContext.class};
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    // Allows creation of an event record of this type.
    public TranmgrTransactionApproved() {
        this(null, null, null);
    }

    // Allows creation of an event record of this type.
    public TranmgrTransactionApproved(final AContext[] contexts, final Object[] params, final byte[] data) {
        // Each construction creates a new category array from the results of
        // Informational.getInstance and Approved.getInstance, alongside the shared static
        // PARAM_SOURCES.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {Informational.getInstance(), Approved.getInstance()}, contexts, params, PARAM_SOURCES,
                CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrTransactionApproved(final AContext[] contexts, final Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrTransactionApproved(final Object[] params, final byte[] data) {
        this(null, params, data);
    }

    /**
     * An AContext[] argument does not land here; it binds to the more specific AContext[]
     * overload.
     */
    public TranmgrTransactionApproved(final Object[] params) {
        this(null, params, null);
    }

    public TranmgrTransactionApproved(final AContext[] contexts, final byte[] data) {
        this(contexts, null, data);
    }

    public TranmgrTransactionApproved(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrTransactionApproved(final byte[] data) {
        this(null, null, data);
    }

}
