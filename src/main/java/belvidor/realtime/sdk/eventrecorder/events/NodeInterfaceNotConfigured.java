/*
 * Defines an error event for a configuration problem that declares no parameter sources at all.
 * Its categories are Error, configuration error and legacy event-log. Its constructor set matches
 * the sibling events: partial constructors fill the missing contexts, parameter values or data
 * with null and then delegate to the full constructor, the only one that calls the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class NodeInterfaceNotConfigured extends AEventRecord {

    /**
     * This is null, not an empty array and not {0}. The superclass therefore receives null as the
     * source list.
     */
    private static final Object[] PARAM_SOURCES = null;
    public static final int EVENT_ID = 0xc00001fb;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public NodeInterfaceNotConfigured() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodeInterfaceNotConfigured(AContext[] context, Object[] paramValues, byte[] data) {
        // The categories are created per call. Error carries its full package name so that
        // java.lang.Error is not used instead.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance()}, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public NodeInterfaceNotConfigured(AContext[] context, Object[] paramValues) {
        this(context, paramValues, (byte[]) null);
    }

    /**
     * A bare null argument does not compile here, because it matches three one-argument overloads.
     * Cast it to Object[] to reach this constructor.
     */
    public NodeInterfaceNotConfigured(Object[] paramValues) {
        this((AContext[]) null, paramValues, (byte[]) null);
    }

    public NodeInterfaceNotConfigured(Object[] paramValues, byte[] data) {
        this((AContext[]) null, paramValues, data);
    }

    public NodeInterfaceNotConfigured(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public NodeInterfaceNotConfigured(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public NodeInterfaceNotConfigured(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
