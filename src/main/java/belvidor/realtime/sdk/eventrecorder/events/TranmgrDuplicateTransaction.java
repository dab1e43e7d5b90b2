/*
 * Defines an event record type for the "Transaction Manager" support interface, categorised
 * Informational and LegacyEventLogEvent. The convenience constructors each pass null for the parts
 * they omit and delegate to the three-argument constructor, which is the only path into
 * AEventRecord. That keeps event id, support id, categories and parameter sources identical across
 * every way of building the event.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrDuplicateTransaction extends AEventRecord {

    /**
     * Static and passed by reference on each construction, so mutating it would alter every
     * instance; it pairs NodeContext.class with the integers 0 and 1.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { NodeContext.class, 0, 1 };

    public static final int EVENT_ID = 1073746973;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrDuplicateTransaction() {
        this(null, null, null);
    }

    public TranmgrDuplicateTransaction(AContext[] contexts, Object[] params, byte[] userData) {
        // A new category array is built for each instance, while the remaining identifiers are the
        // class constants.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Informational.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES,
                CLOSES_SUPPORT_IDS, userData);
    }

    public TranmgrDuplicateTransaction(AContext[] contexts, Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrDuplicateTransaction(Object[] params) {
        this(null, params, null);
    }

    public TranmgrDuplicateTransaction(Object[] params, byte[] userData) {
        this(null, params, userData);
    }

    public TranmgrDuplicateTransaction(AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrDuplicateTransaction(AContext[] contexts, byte[] userData) {
        this(contexts, null, userData);
    }

    public TranmgrDuplicateTransaction(byte[] userData) {
        this(null, null, userData);
    }
}
