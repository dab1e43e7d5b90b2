/*
 * Defines an informational disconnect event tagged with four categories, one of them a legacy
 * event-log category. Its parameter sources are an interchange context class followed by the
 * integer 0. The no-argument constructor and the partial constructors all pass null for whatever
 * they omit, and they route through the full constructor. That constructor hands the event ID,
 * support ID, interface name, categories and sources to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.LocalDisconnected;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class NodeInitiatedDisconnect extends AEventRecord {

    /**
     * The trailing 0 autoboxes to an Integer, so the array mixes a Class with an Integer. Both
     * entries reach the superclass as they are.
     */
    private static final Object[] PARAM_SOURCES = {InterchangeContext.class, 0};
    public static final int EVENT_ID = 0x4000020c;
    /**
     * SUPPORT_ID is derived at class initialization through the inherited static getLowWord. That
     * works because EVENT_ID above is already a constant.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public NodeInitiatedDisconnect() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodeInitiatedDisconnect(AContext[] context, Object[] paramValues, byte[] data) {
        // The four categories are listed in a fixed order and created inside the call, so each
        // instance gets its own array.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{Informational.getInstance(), OperationalIssue.getInstance(), LocalDisconnected.getInstance(), LegacyEventLogEvent.getInstance()}, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public NodeInitiatedDisconnect(AContext[] context, Object[] paramValues) {
        this(context, paramValues, (byte[]) null);
    }

    public NodeInitiatedDisconnect(Object[] paramValues) {
        this((AContext[]) null, paramValues, (byte[]) null);
    }

    /**
     * paramValues and data are passed through unchanged, and only the context slot is filled with
     * null.
     */
    public NodeInitiatedDisconnect(Object[] paramValues, byte[] data) {
        this((AContext[]) null, paramValues, data);
    }

    public NodeInitiatedDisconnect(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public NodeInitiatedDisconnect(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public NodeInitiatedDisconnect(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
