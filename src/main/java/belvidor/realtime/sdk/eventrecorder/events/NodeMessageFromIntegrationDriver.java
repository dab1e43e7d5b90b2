/*
 * Defines an informational message-processing event. Its parameter sources are a message context
 * class followed by the integer 0. There is no Error category, and its closing-ID arrays are null.
 * Each convenience constructor supplies null for what it leaves out and delegates to the
 * three-argument constructor, which alone passes the class constants and caller inputs to
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class NodeMessageFromIntegrationDriver extends AEventRecord {

    /**
     * The 0 autoboxes to an Integer, so the array holds a Class and then an Integer. Both are
     * forwarded to the superclass in that order.
     */
    private static final Object[] PARAM_SOURCES = {MessageContext.class, 0};
    /**
     * The top bit is clear here, so the value is positive as an int. It is inlined into callers as
     * a compile-time constant.
     */
    public static final int EVENT_ID = 0x40000232;
    /**
     * SUPPORT_ID is evaluated during class initialization through the inherited static getLowWord.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public NodeMessageFromIntegrationDriver() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodeMessageFromIntegrationDriver(AContext[] context, Object[] paramValues, byte[] data) {
        // Only two categories are used, Informational and MessageProcessing, in a new array for
        // each instance.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{Informational.getInstance(), MessageProcessing.getInstance()}, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public NodeMessageFromIntegrationDriver(AContext[] context, Object[] paramValues) {
        this(context, paramValues, (byte[]) null);
    }

    public NodeMessageFromIntegrationDriver(Object[] paramValues) {
        this((AContext[]) null, paramValues, (byte[]) null);
    }

    public NodeMessageFromIntegrationDriver(Object[] paramValues, byte[] data) {
        this((AContext[]) null, paramValues, data);
    }

    public NodeMessageFromIntegrationDriver(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public NodeMessageFromIntegrationDriver(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public NodeMessageFromIntegrationDriver(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
