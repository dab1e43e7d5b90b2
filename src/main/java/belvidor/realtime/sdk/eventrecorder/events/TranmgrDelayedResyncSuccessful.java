/*
 * Builds the informational record logged when a delayed resynchronisation with the remote node
 * succeeds, tagged Informational and OperationalState. The seven constructors differ only in which
 * of context, detail and data they accept. Each forwards to the three-argument constructor with
 * null for the rest, and that constructor alone calls the superclass constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;
import belvidor.realtime.sdk.eventrecorder.contexts.DelayedResyncContext;

/**
 * (1073747070) A delayed resynchronization against the remote node was
 * successful and the node should now be online for messages other than logon.
 * 
 */
public class TranmgrDelayedResyncSuccessful extends AEventRecord {
    /**
     * A single parameter source, DelayedResyncContext, passed to the superclass as given.
     */
    private static final Object[] PARAM_SOURCES = { DelayedResyncContext.class };

    public static final int EVENT_ID = 1073747070;

    /**
     * Derived from EVENT_ID by AEventRecord.getLowWord at class initialisation, so it follows any
     * edit to EVENT_ID without a separate change.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrDelayedResyncSuccessful() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public TranmgrDelayedResyncSuccessful(AContext[] context, Object[] detail, byte[] data) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Informational.getInstance(), OperationalState.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrDelayedResyncSuccessful(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public TranmgrDelayedResyncSuccessful(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public TranmgrDelayedResyncSuccessful(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    /**
     * An AContext[] argument selects this constructor over the Object[] one, since AContext[] is
     * the more specific type. A bare null selects neither and fails to compile.
     */
    public TranmgrDelayedResyncSuccessful(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public TranmgrDelayedResyncSuccessful(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public TranmgrDelayedResyncSuccessful(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
