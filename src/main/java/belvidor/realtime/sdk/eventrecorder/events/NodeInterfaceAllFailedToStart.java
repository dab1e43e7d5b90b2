/*
 * Defines an error event for a configuration failure, also marked as a legacy event-log event.
 * Unlike its siblings, its only parameter source is the integer 0, with no context class. Every
 * convenience constructor supplies null for omitted arguments and forwards to the three-argument
 * constructor, which passes the fixed identity data and categories to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class NodeInterfaceAllFailedToStart extends AEventRecord {

    /**
     * The array holds one element, the integer 0 autoboxed to an Integer. No Class object appears
     * in it.
     */
    private static final Object[] PARAM_SOURCES = {0};
    public static final int EVENT_ID = 0xc00001fc;
    /**
     * SUPPORT_ID depends on EVENT_ID. Because EVENT_ID is a compile-time constant, initialization
     * order within the class cannot leave SUPPORT_ID reading zero.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public NodeInterfaceAllFailedToStart() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodeInterfaceAllFailedToStart(AContext[] context, Object[] paramValues, byte[] data) {
        // A new three-element category array is made for every instance. The first entry needs its
        // full package name because a bare Error would resolve to java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance()}, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public NodeInterfaceAllFailedToStart(AContext[] context, Object[] paramValues) {
        this(context, paramValues, (byte[]) null);
    }

    public NodeInterfaceAllFailedToStart(Object[] paramValues) {
        this((AContext[]) null, paramValues, (byte[]) null);
    }

    public NodeInterfaceAllFailedToStart(Object[] paramValues, byte[] data) {
        this((AContext[]) null, paramValues, data);
    }

    public NodeInterfaceAllFailedToStart(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public NodeInterfaceAllFailedToStart(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public NodeInterfaceAllFailedToStart(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
