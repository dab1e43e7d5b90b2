/*
 * Builds Error and LegacyEventLogEvent records for the "Transaction Manager" support interface.
 * Its parameter sources list TransactionContext, then SourceNodeContext, then integer 0, and that
 * array goes to the base constructor as declared. All construction funnels through the
 * three-argument constructor, which alone calls AEventRecord; the shorter overloads substitute
 * null for omitted contexts, parameters or data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

public class TranmgrTranNotFound extends AEventRecord {

    public static final int EVENT_ID = 0xC00013EA;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    // Required for constructing base AEventRecord object.
    private static final Object[] PARAM_SOURCES = {TransactionContext.class, SourceNodeContext.class, 0};
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    // Allows creation of an event record of this type.
    public TranmgrTranNotFound() {
        this(null, null, null);
    }

    // Allows creation of an event record of this type.
    public TranmgrTranNotFound(final AContext[] contexts, final Object[] params, final byte[] data) {
        // A fresh two-element category array is built on each construction; Error needs its full
        // name so it is not taken as java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), LegacyEventLogEvent.getInstance()}, contexts, params, PARAM_SOURCES,
                CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrTranNotFound(final AContext[] contexts, final Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrTranNotFound(final Object[] params, final byte[] data) {
        this(null, params, data);
    }

    public TranmgrTranNotFound(final Object[] params) {
        this(null, params, null);
    }

    /**
     * Called as (null, data), this overload wins over (Object[], byte[]) because AContext[] is the
     * more specific type; cast the null to Object[] to reach the other.
     */
    public TranmgrTranNotFound(final AContext[] contexts, final byte[] data) {
        this(contexts, null, data);
    }

    public TranmgrTranNotFound(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrTranNotFound(final byte[] data) {
        this(null, null, data);
    }

}
