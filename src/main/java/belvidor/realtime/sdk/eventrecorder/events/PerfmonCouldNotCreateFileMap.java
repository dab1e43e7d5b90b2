/*
 * Builds one fixed kind of event record. Each constructor forwards to the three-argument one and
 * fills what it omits with null. That constructor hands the superclass the constant event id, the
 * support interface text, a support id that getLowWord takes from the id, a Warning plus
 * LegacyEventLogEvent category array, and the static PARAM_SOURCES, CLOSES and CLOSES_SUPPORT_IDS
 * arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class PerfmonCouldNotCreateFileMap extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    /**
     * A compile-time constant, so classes that read it get it inlined when they are compiled; the
     * super call repeats the literal, so change both together.
     */
    public static final int EVENT_ID = -2147482539;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public static final int SUPPORT_ID = AEventRecord.getLowWord(-2147482539);

    private static final Object[] PARAM_SOURCES = { 0 };

    public PerfmonCouldNotCreateFileMap() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public PerfmonCouldNotCreateFileMap(final AContext[] contexts) {
        this(contexts, (Object[]) null, (byte[]) null);
    }

    public PerfmonCouldNotCreateFileMap(final AContext[] contexts, final byte[] data) {
        this(contexts, (Object[]) null, data);
    }

    public PerfmonCouldNotCreateFileMap(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, (byte[]) null);
    }

    public PerfmonCouldNotCreateFileMap(final AContext[] contexts, final Object[] parameters, final byte[] data) {
        super(-2147482539, "RealtimeSDK", AEventRecord.getLowWord(-2147482539),
                new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance() }, contexts,
                parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public PerfmonCouldNotCreateFileMap(final byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    /**
     * A bare null makes the one-argument overloads ambiguous, because byte[] and Object[] are
     * unrelated types, so callers must cast it.
     */
    public PerfmonCouldNotCreateFileMap(final Object[] parameters) {
        this((AContext[]) null, parameters, (byte[]) null);
    }

    public PerfmonCouldNotCreateFileMap(final Object[] parameters, final byte[] data) {
        this((AContext[]) null, parameters, data);
    }
}
