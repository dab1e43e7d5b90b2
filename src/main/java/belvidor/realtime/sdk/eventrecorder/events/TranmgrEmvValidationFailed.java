/*
 * Defines a warning event record, also tagged LegacyEventLogEvent, reported under the
 * "RealtimeSDK" support interface. Its parameter sources name no context class. Every constructor
 * overload routes through the three-argument constructor, passing null for the contexts, params or
 * user data it leaves out.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class TranmgrEmvValidationFailed extends AEventRecord {

    /**
     * Only the integers 0 and 1, with no context class entry; every instance shares it through the
     * static field.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, 1 };

    public static final int EVENT_ID = -2147482237;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    /**
     * Differs from the "Transaction Manager" label used by most of the neighbouring Tranmgr
     * events.
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public TranmgrEmvValidationFailed() {
        this(null, null, null);
    }

    /**
     * Sole call into AEventRecord for this class; the other constructors only choose which
     * arguments are null.
     */
    public TranmgrEmvValidationFailed(AContext[] contexts, Object[] params, byte[] userData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
                userData);
    }

    public TranmgrEmvValidationFailed(AContext[] contexts, Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrEmvValidationFailed(Object[] params) {
        this(null, params, null);
    }

    public TranmgrEmvValidationFailed(Object[] params, byte[] userData) {
        this(null, params, userData);
    }

    public TranmgrEmvValidationFailed(AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrEmvValidationFailed(AContext[] contexts, byte[] userData) {
        this(contexts, null, userData);
    }

    public TranmgrEmvValidationFailed(byte[] userData) {
        this(null, null, userData);
    }
}
