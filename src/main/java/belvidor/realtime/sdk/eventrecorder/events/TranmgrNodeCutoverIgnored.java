package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

/**
 * A node cutover has been ignored.
 */
public class TranmgrNodeCutoverIgnored extends AEventRecord {

    /** The constant evaluated event type ID that is specific to this event. */
    public static final int EVENT_ID = 1073746947;

    /** The support ID for this event. */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /** The sources of the event parameters. */
    private static final Object[] PARAM_SOURCES = { NodeContext.class, 0 };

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
     * Constructs a new <code>TranmgrNodeCutoverIgnored</code> event.
     */
    public TranmgrNodeCutoverIgnored() {

        // All arguments are null. The fixed categories are Informational and OperationalIssue.
        this(null, null, null);
    }

    /**
     * Constructs a new <code>TranmgrNodeCutoverIgnored</code> event with the specified context(s), detail and data.
     * <p>
     * Unused detail positions can be null.
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     * @param detail the event detail, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNodeCutoverIgnored(AContext[] aContexts, Object[] detail, byte[] data) {

        // Every overload funnels into this call. PARAM_SOURCES is NodeContext followed by the
        // integer 0. Keep that order, because it fixes which value fills each parameter position.
        super(EVENT_ID, //
              SUPPORT_INTERFACE, //
              SUPPORT_ID, //
              new ACategory[] { Informational.getInstance(), //
                                OperationalIssue.getInstance() }, //
              aContexts, //
              detail, //
              PARAM_SOURCES, //
              CLOSES, //
              CLOSES_SUPPORT_IDS, //
              data);
    }


    /**
     * Constructs a new <code>TranmgrNodeCutoverIgnored</code> event with the specified context(s) (but no detail).
     * 
     * @param aContext the context(s) to which the event pertains, or <code>null</code>
     */
    public TranmgrNodeCutoverIgnored(AContext[] aContext) {

        // Detail is null, so the 0 entry in PARAM_SOURCES has no detail array to draw on.
        this(aContext, null, null);
    }

    /**
     * Constructs a new <code>TranmgrNodeCutoverIgnored</code> event with the specified detail and data (but no context).
     * <p>
     * Unused detail positions can be null.
     * 
     * @param detail the event detail, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNodeCutoverIgnored(Object[] detail, byte[] data) {

        // With no contexts, the NodeContext parameter source goes unmatched.
        this(null, detail, data);
    }

    /**
     * Constructs a new <code>TranmgrNodeCutoverIgnored</code> event with the specified context(s) and detail.
     * <p>
     * Unused detail positions can be null.
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     * @param detail the event detail, or <code>null</code>
     */
    public TranmgrNodeCutoverIgnored(AContext[] aContexts, Object[] detail) {

        this(aContexts, detail, null);
    }

    /**
     * Constructs a new <code>TranmgrNodeCutoverIgnored</code> event with the specified detail (but no context).
     * <p>
     * Unused detail positions can be null.
     * 
     * @param detail the event detail, or <code>null</code>
     */
    public TranmgrNodeCutoverIgnored(Object[] detail) {

        // Supplies only detail. The NodeContext source stays empty.
        this(null, detail, null);
    }

    /**
     * Constructs a new <code>TranmgrNodeCutoverIgnored</code> event with the specified data (but no context or detail).
     * 
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNodeCutoverIgnored(byte[] data) {

        this(null, null, data);
    }


    /**
     * Constructs a new <code>TranmgrNodeCutoverIgnored</code> event with the specified context(s) and data (but no detail).
     * 
     * @param aContext the context(s) to which the event pertains, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNodeCutoverIgnored(AContext[] aContext, byte[] data) {

        // Detail is null. Contexts and data are passed through.
        this(aContext, null, data);
    }
}
