/*
 * Builds Informational and OperationalIssue records for the "Transaction Manager" support
 * interface, with one integer parameter source, 0. The three-argument constructor is the only path
 * into AEventRecord; the no-argument and partial overloads forward there with null in every
 * missing position, so event ID, support ID and categories stay fixed for all instances.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class TranmgrTranViewPrepareNext extends AEventRecord {

    /**
     * Being a compile-time constant, it is copied into any class that reads it, so a change here
     * needs those callers recompiled.
     */
    public static final int EVENT_ID = 0x40001402;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    // Required for constructing base AEventRecord object.
    private static final Object[] PARAM_SOURCES = {0};
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    // Allows creation of an event record of this type.
    public TranmgrTranViewPrepareNext() {
        this(null, null, null);
    }

    // Allows creation of an event record of this type.
    public TranmgrTranViewPrepareNext(final AContext[] contexts, final Object[] params, final byte[] data) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {Informational.getInstance(), OperationalIssue.getInstance()}, contexts, params,
                PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrTranViewPrepareNext(final AContext[] contexts, final Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrTranViewPrepareNext(final Object[] params, final byte[] data) {
        this(null, params, data);
    }

    public TranmgrTranViewPrepareNext(final Object[] params) {
        this(null, params, null);
    }

    public TranmgrTranViewPrepareNext(final AContext[] contexts, final byte[] data) {
        this(contexts, null, data);
    }

    public TranmgrTranViewPrepareNext(final AContext[] contexts) {
        this(contexts, null, null);
    }

    /**
     * A byte[] alone lands here; a bare null argument would be ambiguous between this and the
     * AContext[] overload and fail to compile.
     */
    public TranmgrTranViewPrepareNext(final byte[] data) {
        this(null, null, data);
    }

}
