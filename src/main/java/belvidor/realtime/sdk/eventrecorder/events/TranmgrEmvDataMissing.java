/*
 * Defines a warning-level event record, also tagged LegacyEventLogEvent. Its support interface is
 * "RealtimeSDK" rather than the "Transaction Manager" used by most neighbouring Tranmgr events.
 * All overloads forward to the three-argument constructor, passing null for omitted contexts,
 * params or user data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrEmvDataMissing extends AEventRecord {

    /**
     * NodeContext.class followed by the integer 0; the array is static, so a single array is
     * shared by every record built.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { NodeContext.class, 0 };

    public static final int EVENT_ID = -2147482238;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Both null close lists are passed unchanged to the superclass.
     */
    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    /**
     * Every instance passes this label, not "Transaction Manager", to AEventRecord as its support
     * interface.
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public TranmgrEmvDataMissing() {
        this(null, null, null);
    }

    public TranmgrEmvDataMissing(AContext[] contexts, Object[] params, byte[] userData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
                userData);
    }

    public TranmgrEmvDataMissing(AContext[] contexts, Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrEmvDataMissing(Object[] params) {
        this(null, params, null);
    }

    public TranmgrEmvDataMissing(Object[] params, byte[] userData) {
        this(null, params, userData);
    }

    public TranmgrEmvDataMissing(AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrEmvDataMissing(AContext[] contexts, byte[] userData) {
        this(contexts, null, userData);
    }

    public TranmgrEmvDataMissing(byte[] userData) {
        this(null, null, userData);
    }
}
