package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

/**
 * The message type of a message from a node does not match that expected.
 */
public class TranmgrNodeMsgTypeMismatch extends AEventRecord {

    /** The constant evaluated event type ID that is specific to this event. */
    public static final int EVENT_ID = -1073736680;

    /** The support ID for this event. */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /** The sources of the event parameters. */
    private static final Object[] PARAM_SOURCES = { MessageContext.class, NodeContext.class, 0 };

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
     * Constructs a new <code>TranmgrNodeMsgTypeMismatch</code> event.
     */
    public TranmgrNodeMsgTypeMismatch() {

        // Delegates with nulls. The categories are still Error and SoftwareError.
        this(null, null, null);
    }

    /**
     * Constructs a new <code>TranmgrNodeMsgTypeMismatch</code> event with the specified context(s), detail and data.
     * <p>
     * Unused detail positions can be null.
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     * @param detail the event detail, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNodeMsgTypeMismatch(AContext[] aContexts, Object[] detail, byte[] data) {

        // The only superclass call. Error is written with its fully qualified name because the
        // simple name Error would otherwise resolve to java.lang.Error. PARAM_SOURCES is
        // MessageContext, then NodeContext, then the integer 0, in that order.
        super(EVENT_ID, //
              SUPPORT_INTERFACE, //
              SUPPORT_ID, //
              new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), //
                                SoftwareError.getInstance() }, //
              aContexts, //
              detail, //
              PARAM_SOURCES, //
              CLOSES, //
              CLOSES_SUPPORT_IDS, //
              data);
    }


    /**
     * Constructs a new <code>TranmgrNodeMsgTypeMismatch</code> event with the specified context(s) (but no detail).
     * 
     * @param aContext the context(s) to which the event pertains, or <code>null</code>
     */
    public TranmgrNodeMsgTypeMismatch(AContext[] aContext) {

        // Detail is null, so the integer source has no detail array to draw on.
        this(aContext, null, null);
    }

    /**
     * Constructs a new <code>TranmgrNodeMsgTypeMismatch</code> event with the specified detail and data (but no context).
     * <p>
     * Unused detail positions can be null.
     * 
     * @param detail the event detail, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNodeMsgTypeMismatch(Object[] detail, byte[] data) {

        // No contexts, so neither the MessageContext nor the NodeContext source can be filled.
        this(null, detail, data);
    }

    /**
     * Constructs a new <code>TranmgrNodeMsgTypeMismatch</code> event with the specified context(s) and detail.
     * <p>
     * Unused detail positions can be null.
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     * @param detail the event detail, or <code>null</code>
     */
    public TranmgrNodeMsgTypeMismatch(AContext[] aContexts, Object[] detail) {

        this(aContexts, detail, null);
    }

    /**
     * Constructs a new <code>TranmgrNodeMsgTypeMismatch</code> event with the specified detail (but no context).
     * <p>
     * Unused detail positions can be null.
     * 
     * @param detail the event detail, or <code>null</code>
     */
    public TranmgrNodeMsgTypeMismatch(Object[] detail) {

        this(null, detail, null);
    }

    /**
     * Constructs a new <code>TranmgrNodeMsgTypeMismatch</code> event with the specified data (but no context or detail).
     * 
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNodeMsgTypeMismatch(byte[] data) {

        // Only data is given.
        this(null, null, data);
    }


    /**
     * Constructs a new <code>TranmgrNodeMsgTypeMismatch</code> event with the specified context(s) and data (but no detail).
     * 
     * @param aContext the context(s) to which the event pertains, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNodeMsgTypeMismatch(AContext[] aContext, byte[] data) {

        this(aContext, null, data);
    }
}
