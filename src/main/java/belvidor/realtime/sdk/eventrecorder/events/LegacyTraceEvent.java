package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyTrace;

/**
 * <p>
 * The tracer allows a functionality to consolidate high-frequency debug level log messages into a single category. A
 * message patterned string is used to capture the message.
 * </p>
 *
 * <p>
 * Note that this event cannot be closed so it should not be used as a parameter to super() in subclass constructors.
 * </p>
 *
 */
public class LegacyTraceEvent extends AEventRecord {
    // =========================================================================================================
    // class variables (must come before instance variables)
    // =========================================================================================================

    /**
     * Specifies the event data types of the parameters passed to the constructor.
     */
    private static final Object[] PARAM_SOURCES = null;

    /**
     * The Event ID identifying this event
     */
    public static final int EVENT_ID = 0x40000018;

    /**
     * The Event ID identifying this event, as understood by external agents
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    /**
     * The Event IDs closed by this event
     */
    private static final int[] CLOSES = null;

    /**
     * The support IDs of the events closed by this event
     */
    private static final int[] CLOSES_SUPPORT_IDS = null;

    /**
     * The interface or sub-system on which this event occurs.
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    // =========================================================================================================
    // constructors
    // =========================================================================================================

    /**
     * The no-args constructor.
     */
    public LegacyTraceEvent() {
        // Every field is passed as null. CLOSES is null, so this trace event never closes another
        // event.
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    /**
     * The canonical constructor.
     */
    public LegacyTraceEvent(AContext[] context, Object[] detail, byte[] raw_data) {
        // The categories are Informational and LegacyTrace. PARAM_SOURCES is null, so detail goes
        // to the base class without a source mapping.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
                new ACategory[]{Informational.getInstance(),
                        LegacyTrace.getInstance()},
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
                raw_data);
    }

    /**
     * A constructor.
     */
    public LegacyTraceEvent(AContext[] context, Object[] detail) {
        // This overload adds no raw data and keeps the caller's context and detail.
        this(context, detail, (byte[]) null);
    }

    /**
     * A constructor.
     */
    public LegacyTraceEvent(Object[] detail) {
        // This overload attaches no context. The detail array carries the arguments for the
        // message pattern.
        this((AContext[]) null, detail, (byte[]) null);
    }

    /**
     * A constructor.
     */
    public LegacyTraceEvent(Object[] detail, byte[] raw_data) {
        // This overload passes detail and raw data through and attaches no context.
        this((AContext[]) null, detail, raw_data);
    }

    /**
     * A constructor.
     */
    public LegacyTraceEvent(AContext[] context) {
        // This overload passes context only, with null detail.
        this(context, (Object[]) null, (byte[]) null);
    }

    /**
     * A constructor.
     */
    public LegacyTraceEvent(AContext[] context, byte[] raw_data) {
        // This overload passes context and raw data, with null detail.
        this(context, (Object[]) null, raw_data);
    }

    /**
     * A constructor.
     */
    public LegacyTraceEvent(byte[] raw_data) {
        // This overload passes only raw data. Context and detail are null.
        this((AContext[]) null, (Object[]) null, raw_data);
    }
}
