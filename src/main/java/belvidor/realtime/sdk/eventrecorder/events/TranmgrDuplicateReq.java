/*
 * Defines one fixed event record type under the "Transaction Manager" support interface, tagged
 * Warning and LegacyEventLogEvent. Every other constructor funnels into the three-argument one,
 * which alone calls the AEventRecord constructor with the class's static identifiers,
 * parameter-source table and null close lists. Callers therefore only choose which of contexts,
 * params and user data to supply.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrDuplicateReq extends AEventRecord {

    /**
     * Shared by every instance, because the same array object goes to each super call; it mixes
     * NodeContext.class with the integers 0 and 1.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { NodeContext.class, 0, 1 };

    public static final int EVENT_ID = -2147478641;

    /**
     * Computed once at class load from EVENT_ID through AEventRecord.getLowWord, so changing
     * EVENT_ID changes this too.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrDuplicateReq() {
        this(null, null, null);
    }

    public TranmgrDuplicateReq(AContext[] contexts, Object[] params, byte[] userData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
                userData);
    }

    public TranmgrDuplicateReq(AContext[] contexts, Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrDuplicateReq(Object[] params) {
        this(null, params, null);
    }

    public TranmgrDuplicateReq(Object[] params, byte[] userData) {
        this(null, params, userData);
    }

    public TranmgrDuplicateReq(AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrDuplicateReq(AContext[] contexts, byte[] userData) {
        this(contexts, null, userData);
    }

    public TranmgrDuplicateReq(byte[] userData) {
        this(null, null, userData);
    }
}
