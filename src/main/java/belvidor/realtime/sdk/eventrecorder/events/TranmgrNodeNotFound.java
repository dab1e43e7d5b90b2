package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

/**
 * A node could not be found.
 */
public class TranmgrNodeNotFound extends AEventRecord {

    /** The constant evaluated event type ID that is specific to this event. */
    public static final int EVENT_ID = -1073736768;

    /** The support ID for this event. */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /** The sources of the event parameters. */
    private static final Object[] PARAM_SOURCES = { 0, 1, NodeContext.class, TransactionContext.class };

    /** The IDs of events that this event closes, if any. */
    private static final int[] CLOSES = null;

    /** The IDs of support events that this event closes, if any. */
    private static final int[] CLOSES_SUPPORT_IDS = null;

    /** The name of the support interface under which the event occurred. */
    private static final String SUPPORT_INTERFACE = "Transaction Manager";


    // ----------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // ----------------------------------------------------------------------------------------------

    /**
     * Constructs a new <code>TranmgrNodeNotFound</code> event.
     */
    public TranmgrNodeNotFound() {

        // All three arguments are null. The event keeps its Error, ConfigurationError and
        // LegacyEventLogEvent categories.
        this(null, null, null);
    }

    /**
     * Constructs a new <code>TranmgrNodeNotFound</code> event with the specified context(s), detail and data.
     * <p>
     * Unused detail positions can be null.
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     * @param detail the event detail, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNodeNotFound(AContext[] aContexts, Object[] detail, byte[] data) {

        // The single superclass call. This class lists its integer sources first, 0 and 1,
        // followed by NodeContext and TransactionContext, so parameter order differs from the
        // other events here. Error is fully qualified so it does not resolve to java.lang.Error.
        super(EVENT_ID, //
              SUPPORT_INTERFACE, //
              SUPPORT_ID, //
              new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), //
                                ConfigurationError.getInstance(), //
                                LegacyEventLogEvent.getInstance() }, //
              aContexts, //
              detail, //
              PARAM_SOURCES, //
              CLOSES, //
              CLOSES_SUPPORT_IDS, //
              data);
    }


    /**
     * Constructs a new <code>TranmgrNodeNotFound</code> event with the specified context(s) (but no detail).
     * 
     * @param aContext the context(s) to which the event pertains, or <code>null</code>
     */
    public TranmgrNodeNotFound(AContext[] aContext) {

        // Detail is null, so the integer sources 0 and 1 have no detail array to draw on.
        this(aContext, null, null);
    }

    /**
     * Constructs a new <code>TranmgrNodeNotFound</code> event with the specified detail and data (but no context).
     * <p>
     * Unused detail positions can be null.
     * 
     * @param detail the event detail, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNodeNotFound(Object[] detail, byte[] data) {

        // No contexts, so only the integer sources can be filled from the detail.
        this(null, detail, data);
    }

    /**
     * Constructs a new <code>TranmgrNodeNotFound</code> event with the specified context(s) and detail.
     * <p>
     * Unused detail positions can be null.
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     * @param detail the event detail, or <code>null</code>
     */
    public TranmgrNodeNotFound(AContext[] aContexts, Object[] detail) {

        this(aContexts, detail, null);
    }

    /**
     * Constructs a new <code>TranmgrNodeNotFound</code> event with the specified detail (but no context).
     * <p>
     * Unused detail positions can be null.
     * 
     * @param detail the event detail, or <code>null</code>
     */
    public TranmgrNodeNotFound(Object[] detail) {

        // Detail only. The NodeContext and TransactionContext sources stay empty.
        this(null, detail, null);
    }

    /**
     * Constructs a new <code>TranmgrNodeNotFound</code> event with the specified data (but no context or detail).
     * 
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNodeNotFound(byte[] data) {

        // Carries only data. Contexts and detail are null.
        this(null, null, data);
    }


    /**
     * Constructs a new <code>TranmgrNodeNotFound</code> event with the specified context(s) and data (but no detail).
     * 
     * @param aContext the context(s) to which the event pertains, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNodeNotFound(AContext[] aContext, byte[] data) {

        this(aContext, null, data);
    }
}
