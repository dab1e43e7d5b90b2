/*
 * Builds one fixed kind of event record carrying the Error and SoftwareError categories and an
 * ExceptionContext entry in its parameter sources. Every constructor reaches the three-argument
 * one, with null standing in for omitted arguments. That constructor passes the constant id, the
 * support interface text and getLowWord of the id to the superclass, with the caller's contexts,
 * parameters and data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class PerfmonFailedToUninstallCounters extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    public static final int EVENT_ID = -1073741767;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Computed at class initialization through getLowWord, so unlike EVENT_ID it is not inlined
     * into other classes.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(-1073741767);

    private static final Object[] PARAM_SOURCES = { ExceptionContext.class };

    public PerfmonFailedToUninstallCounters() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public PerfmonFailedToUninstallCounters(final AContext[] contexts) {
        this(contexts, (Object[]) null, (byte[]) null);
    }

    public PerfmonFailedToUninstallCounters(final AContext[] contexts, final byte[] data) {
        this(contexts, (Object[]) null, data);
    }

    public PerfmonFailedToUninstallCounters(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, (byte[]) null);
    }

    /**
     * The category array is freshly allocated for each record; Error is qualified so it does not
     * resolve to java.lang.Error.
     */
    public PerfmonFailedToUninstallCounters(final AContext[] contexts, final Object[] parameters, final byte[] data) {
        super(-1073741767, "RealtimeSDK", AEventRecord.getLowWord(-1073741767),
                new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                SoftwareError.getInstance() }, contexts, parameters,
                PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public PerfmonFailedToUninstallCounters(final byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    public PerfmonFailedToUninstallCounters(final Object[] parameters) {
        this((AContext[]) null, parameters, (byte[]) null);
    }

    /**
     * Contexts are null here, so only parameters and data reach the superclass from this overload.
     */
    public PerfmonFailedToUninstallCounters(final Object[] parameters, final byte[] data) {
        this((AContext[]) null, parameters, data);
    }
}
