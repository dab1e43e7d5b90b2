/*
 * Defines an error event tagged as an operational issue. Its parameter sources are an interchange
 * context class and an exception context class. The constants are static, so they are shared by
 * every instance. The instance-specific inputs are only the caller's contexts, parameter values
 * and data. All of these converge on the three-argument constructor before reaching AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class NodeInterchangeCouldNotStart extends AEventRecord {

    /**
     * The two source classes are ordered as interchange first and exception second. They are
     * handed to the superclass in that order.
     */
    private static final Object[] PARAM_SOURCES = {InterchangeContext.class, ExceptionContext.class};
    /**
     * The constant is negative as an int because its top bit is set. It is inlined wherever
     * callers reference it.
     */
    public static final int EVENT_ID = 0xc00001f7;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public NodeInterchangeCouldNotStart() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodeInterchangeCouldNotStart(AContext[] context, Object[] paramValues, byte[] data) {
        // The category is spelled out with its package because an unqualified Error would mean
        // java.lang.Error. Together with OperationalIssue it forms a new two-element array for
        // each instance.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance()}, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public NodeInterchangeCouldNotStart(AContext[] context, Object[] paramValues) {
        this(context, paramValues, (byte[]) null);
    }

    public NodeInterchangeCouldNotStart(Object[] paramValues) {
        this((AContext[]) null, paramValues, (byte[]) null);
    }

    public NodeInterchangeCouldNotStart(Object[] paramValues, byte[] data) {
        this((AContext[]) null, paramValues, data);
    }

    public NodeInterchangeCouldNotStart(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public NodeInterchangeCouldNotStart(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public NodeInterchangeCouldNotStart(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
