/*
 * Builds one fixed kind of event record in the Error and LegacyEventLogEvent categories. Each
 * overload funnels into the three-argument constructor. That constructor passes the constant id,
 * the support interface text, getLowWord of the id, the category pair and the static arrays to the
 * superclass, with the caller's contexts, parameters and data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class PerfmonInstancesAdded extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    public static final int EVENT_ID = -1073740711;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public static final int SUPPORT_ID = AEventRecord.getLowWord(-1073740711);

    /**
     * One autoboxed Integer, 0, in a static array shared by every instance.
     */
    private static final Object[] PARAM_SOURCES = { 0 };

    public PerfmonInstancesAdded() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public PerfmonInstancesAdded(final AContext[] contexts) {
        this(contexts, (Object[]) null, (byte[]) null);
    }

    public PerfmonInstancesAdded(final AContext[] contexts, final byte[] data) {
        this(contexts, (Object[]) null, data);
    }

    public PerfmonInstancesAdded(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, (byte[]) null);
    }

    /**
     * Error is fully qualified since the bare name would mean java.lang.Error.
     */
    public PerfmonInstancesAdded(final AContext[] contexts, final Object[] parameters, final byte[] data) {
        super(-1073740711, "RealtimeSDK", AEventRecord.getLowWord(-1073740711),
                new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                LegacyEventLogEvent.getInstance() }, contexts,
                parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public PerfmonInstancesAdded(final byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    /**
     * An AContext[] argument would bind to the contexts overload instead, being the more specific
     * match.
     */
    public PerfmonInstancesAdded(final Object[] parameters) {
        this((AContext[]) null, parameters, (byte[]) null);
    }

    public PerfmonInstancesAdded(final Object[] parameters, final byte[] data) {
        this((AContext[]) null, parameters, data);
    }
}
