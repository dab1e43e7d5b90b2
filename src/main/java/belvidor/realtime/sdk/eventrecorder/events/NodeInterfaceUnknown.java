/*
 * Defines an error event for a configuration problem whose parameter-source list is null. It
 * carries Error, configuration-error and legacy event-log categories. Callers supply any
 * combination of contexts, parameter values and raw data, and the omitted ones become null. All
 * paths end in one superclass call that adds the fixed IDs and interface name.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class NodeInterfaceUnknown extends AEventRecord {

    /**
     * Null is passed on to AEventRecord unchanged. Any paramValues given still go through
     * alongside it.
     */
    private static final Object[] PARAM_SOURCES = null;
    /**
     * The literal is a negative int because its top bit is set. It is also a compile-time
     * constant, so callers inline it.
     */
    public static final int EVENT_ID = 0xc00001fd;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public NodeInterfaceUnknown() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodeInterfaceUnknown(AContext[] context, Object[] paramValues, byte[] data) {
        // Three categories are allocated for each instance. The first is fully qualified to avoid
        // resolving to java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance()}, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public NodeInterfaceUnknown(AContext[] context, Object[] paramValues) {
        this(context, paramValues, (byte[]) null);
    }

    public NodeInterfaceUnknown(Object[] paramValues) {
        this((AContext[]) null, paramValues, (byte[]) null);
    }

    public NodeInterfaceUnknown(Object[] paramValues, byte[] data) {
        this((AContext[]) null, paramValues, data);
    }

    public NodeInterfaceUnknown(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public NodeInterfaceUnknown(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public NodeInterfaceUnknown(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
