/*
 * Describes one recordable event by fixed identity data: an event ID, a support ID derived from
 * it, a support interface name, an Error and an operational-state category, and three context
 * classes as parameter sources. Every shorter constructor fills the parts it omits with null and
 * delegates to the three-argument constructor, which is the only one that calls the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class NodeFailedToCreateNodeSap extends AEventRecord {

    private static final Object[] PARAM_SOURCES = {ApplicationContext.class, SapContext.class, ExceptionContext.class};
    /**
     * The literal has its top bit set, so as a Java int it is negative. As a public compile-time
     * constant it is inlined into callers, so changing it means recompiling them.
     */
    public static final int EVENT_ID = 0xc000022e;
    /**
     * This is not a compile-time constant, because it comes from a method call; it is computed
     * when the class is initialized, by the static getLowWord inherited through AEventRecord.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public NodeFailedToCreateNodeSap() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodeFailedToCreateNodeSap(AContext[] context, Object[] paramValues, byte[] data) {
        // Error is written with its full package because a bare Error would resolve to
        // java.lang.Error. The category array is built anew for each instance.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalState.getInstance()}, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public NodeFailedToCreateNodeSap(AContext[] context, Object[] paramValues) {
        this(context, paramValues, (byte[]) null);
    }

    public NodeFailedToCreateNodeSap(Object[] paramValues) {
        this((AContext[]) null, paramValues, (byte[]) null);
    }

    public NodeFailedToCreateNodeSap(Object[] paramValues, byte[] data) {
        this((AContext[]) null, paramValues, data);
    }

    public NodeFailedToCreateNodeSap(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public NodeFailedToCreateNodeSap(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public NodeFailedToCreateNodeSap(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
