/*
 * Defines a recordable event whose support ID is derived from its event ID and whose categories
 * are fixed as Error plus operational state. Its parameter sources are an application, a SAP and
 * an exception context class. Callers may give any mix of contexts, parameter values and raw data.
 * Each constructor delegates to the three-argument form, which passes everything, together with
 * the class constants, to AEventRecord in one call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class NodeFailedToCreateNodeTranMgrSap extends AEventRecord {

    /**
     * These are Class objects, not values. They go to the superclass alongside the caller's
     * paramValues.
     */
    private static final Object[] PARAM_SOURCES = {ApplicationContext.class, SapContext.class, ExceptionContext.class};
    public static final int EVENT_ID = 0xc000022f;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public NodeFailedToCreateNodeTranMgrSap() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodeFailedToCreateNodeTranMgrSap(AContext[] context, Object[] paramValues, byte[] data) {
        // The closing-ID arrays are both null, so the superclass receives no closing IDs for this
        // event.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalState.getInstance()}, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public NodeFailedToCreateNodeTranMgrSap(AContext[] context, Object[] paramValues) {
        this(context, paramValues, (byte[]) null);
    }

    /**
     * A bare null argument is ambiguous among the one-argument constructors, because AContext[]
     * and byte[] are unrelated types. Callers must cast null to choose one.
     */
    public NodeFailedToCreateNodeTranMgrSap(Object[] paramValues) {
        this((AContext[]) null, paramValues, (byte[]) null);
    }

    public NodeFailedToCreateNodeTranMgrSap(Object[] paramValues, byte[] data) {
        this((AContext[]) null, paramValues, data);
    }

    public NodeFailedToCreateNodeTranMgrSap(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public NodeFailedToCreateNodeTranMgrSap(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public NodeFailedToCreateNodeTranMgrSap(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
