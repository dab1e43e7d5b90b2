package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacySupportFramework;

/**
 * The support framework allows a functionality to have an ID that can be used to uniquely identify the module/class
 * which use the support framework facility.
 *
 */
public class LegacySupportEvent extends AEventRecord {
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
    public static final int EVENT_ID = 0x40000017;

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

    // =========================================================================================================
    // constructors
    // =========================================================================================================

    /**
     * The canonical constructor.
     */
    public LegacySupportEvent(String support_interface, AContext[] context, Object[] detail, byte[] raw_data) {
        // The caller supplies the interface name, since this class defines no SUPPORT_INTERFACE.
        // It is passed to the base class unchanged, including null. There is no no-args
        // constructor, so every path must provide an interface.
        super(EVENT_ID, support_interface, SUPPORT_ID,
                new ACategory[]{Informational.getInstance(),
                        LegacySupportFramework.getInstance()},
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
                raw_data);
    }

    /**
     * A constructor.
     */
    public LegacySupportEvent(String support_interface, AContext[] context, Object[] detail) {
        // This overload adds no raw data and keeps the caller's interface, context and detail.
        this(support_interface, context, detail, (byte[]) null);
    }

    /**
     * A constructor.
     */
    public LegacySupportEvent(String support_interface, Object[] detail) {
        // This overload attaches no context and no raw data. The detail goes through unmapped
        // because PARAM_SOURCES is null.
        this(support_interface, (AContext[]) null, detail, (byte[]) null);
    }

    /**
     * A constructor.
     */
    public LegacySupportEvent(String support_interface, Object[] detail, byte[] raw_data) {
        // This overload passes the interface, detail and raw data through, with no context.
        this(support_interface, (AContext[]) null, detail, raw_data);
    }

    /**
     * A constructor.
     */
    public LegacySupportEvent(String support_interface, AContext[] context) {
        // This overload passes the interface and context, with null detail and null raw data.
        this(support_interface, context, (Object[]) null, (byte[]) null);
    }

    /**
     * A constructor.
     */
    public LegacySupportEvent(String support_interface, AContext[] context, byte[] raw_data) {
        // This overload passes the interface, context and raw data, with null detail.
        this(support_interface, context, (Object[]) null, raw_data);
    }

    /**
     * A constructor.
     */
    public LegacySupportEvent(String support_interface, byte[] raw_data) {
        // This overload passes only the interface and raw data.
        this(support_interface, (AContext[]) null, (Object[]) null, raw_data);
    }
}
