/*
 * Builds one fixed kind of event record whose constructors all end in the three-argument form.
 * That form passes a constant id, the support interface text, getLowWord of that id, and an Error
 * plus SoftwareError category pair to the superclass, together with the caller's contexts,
 * parameters and data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

public class PerfmonCountersNotInstalled extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    public static final int EVENT_ID = -1073741764;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Not a compile-time constant, so it is computed once when the class initializes, while the
     * constructor calls getLowWord again for each record.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(-1073741764);

    /**
     * Null, and passed to the superclass as null along with CLOSES and CLOSES_SUPPORT_IDS.
     */
    private static final Object[] PARAM_SOURCES = null;

    public PerfmonCountersNotInstalled() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public PerfmonCountersNotInstalled(final AContext[] contexts) {
        this(contexts, (Object[]) null, (byte[]) null);
    }

    public PerfmonCountersNotInstalled(final AContext[] contexts, final byte[] data) {
        this(contexts, (Object[]) null, data);
    }

    public PerfmonCountersNotInstalled(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, (byte[]) null);
    }

    /**
     * Error is written fully qualified because an unqualified Error would resolve to
     * java.lang.Error; the category array is built anew for every record.
     */
    public PerfmonCountersNotInstalled(final AContext[] contexts, final Object[] parameters, final byte[] data) {
        super(-1073741764, "RealtimeSDK", AEventRecord.getLowWord(-1073741764),
                new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                SoftwareError.getInstance() }, contexts, parameters,
                PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public PerfmonCountersNotInstalled(final byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    public PerfmonCountersNotInstalled(final Object[] parameters) {
        this((AContext[]) null, parameters, (byte[]) null);
    }

    public PerfmonCountersNotInstalled(final Object[] parameters, final byte[] data) {
        this((AContext[]) null, parameters, data);
    }
}
