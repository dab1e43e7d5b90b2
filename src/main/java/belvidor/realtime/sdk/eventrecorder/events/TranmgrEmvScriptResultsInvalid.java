/*
 * Defines a "Transaction Manager" warning event record, also tagged LegacyEventLogEvent. Contexts,
 * params and user data are the only per-instance inputs; every other argument to AEventRecord
 * comes from the static constants. Each of the eight constructors reaches the superclass through
 * the three-argument one, filling absent inputs with null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;

public class TranmgrEmvScriptResultsInvalid extends AEventRecord {

    /**
     * Four entries: the integers 0, 1 and 2, with PanContext.class in second place; a single
     * static array is shared across instances.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, PanContext.class, 1, 2 };

    public static final int EVENT_ID = -2147478533;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Both close arrays are passed as null; the superclass decides what null means.
     */
    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    /**
     * All three inputs null.
     */
    public TranmgrEmvScriptResultsInvalid() {
        this(null, null, null);
    }

    /**
     * Only this constructor calls super, and a new category array is allocated on each call.
     */
    public TranmgrEmvScriptResultsInvalid(AContext[] contexts, Object[] params, byte[] userData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
                userData);
    }

    public TranmgrEmvScriptResultsInvalid(AContext[] contexts, Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrEmvScriptResultsInvalid(Object[] params) {
        this(null, params, null);
    }

    public TranmgrEmvScriptResultsInvalid(Object[] params, byte[] userData) {
        this(null, params, userData);
    }

    public TranmgrEmvScriptResultsInvalid(AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrEmvScriptResultsInvalid(AContext[] contexts, byte[] userData) {
        this(contexts, null, userData);
    }

    public TranmgrEmvScriptResultsInvalid(byte[] userData) {
        this(null, null, userData);
    }
}
