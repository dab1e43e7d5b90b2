package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessagePacked;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * A message to an active/active partner node has timed out.
 */
public class TranmgrMessageToActiveActivePartnerTimeout extends AEventRecord {

    /** The constant evaluated event type ID that is specific to this event. */
    public static final int EVENT_ID = 1073746986;

    /** The support ID for this event. */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /** The sources of the event parameters. */
    private static final Object[] PARAM_SOURCES = { MessageContext.class, 0 };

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
     * Constructs a new <code>TranmgrMessageToActiveActivePartnerTimeout</code> event.
     */
    public TranmgrMessageToActiveActivePartnerTimeout() {

        // Delegates with all three arguments null. The event still carries its fixed ID, the
        // "Transaction Manager" interface and its categories.
        this(null, null, null);
    }

    /**
     * Constructs a new <code>TranmgrMessageToActiveActivePartnerTimeout</code> event with the specified
     * context(s), detail and data.
     * <p>
     * Unused detail positions can be null.
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     * @param detail the event detail, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrMessageToActiveActivePartnerTimeout(AContext[] aContexts, Object[] detail, byte[] data) {

        // This is the only constructor that reaches the superclass, so a change to the category
        // list or the parameter sources here affects every overload. The categories match those of
        // the non-timeout partner event, and only the event ID tells the two apart.
        super(EVENT_ID, //
              SUPPORT_INTERFACE, //
              SUPPORT_ID, //
              new ACategory[] { Informational.getInstance(), //
                                MessagePacked.getInstance() }, //
              aContexts, //
              detail, //
              PARAM_SOURCES, //
              CLOSES, //
              CLOSES_SUPPORT_IDS, //
              data);
    }


    /**
     * Constructs a new <code>TranmgrMessageToActiveActivePartnerTimeout</code> event with the specified
     * context(s) (but no detail).
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     */
    public TranmgrMessageToActiveActivePartnerTimeout(AContext[] aContexts) {

        // Detail and data are null. Only the supplied contexts can fill the MessageContext
        // parameter source.
        this(aContexts, null, null);
    }

    /**
     * Constructs a new <code>TranmgrMessageToActiveActivePartnerTimeout</code> event with the specified
     * detail and data (but no context).
     * <p>
     * Unused detail positions can be null.
     * 
     * @param detail the event detail, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrMessageToActiveActivePartnerTimeout(Object[] detail, byte[] data) {

        // No contexts are given, so any MessageContext-sourced parameter is unavailable from this
        // overload.
        this(null, detail, data);
    }

    /**
     * Constructs a new <code>TranmgrMessageToActiveActivePartnerTimeout</code> event with the specified
     * context(s) and detail.
     * <p>
     * Unused detail positions can be null.
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     * @param detail the event detail, or <code>null</code>
     */
    public TranmgrMessageToActiveActivePartnerTimeout(AContext[] aContexts, Object[] detail) {

        this(aContexts, detail, null);
    }

    /**
     * Constructs a new <code>TranmgrMessageToActiveActivePartnerTimeout</code> event with the specified
     * detail (but no context).
     * <p>
     * Unused detail positions can be null.
     * 
     * @param detail the event detail, or <code>null</code>
     */
    public TranmgrMessageToActiveActivePartnerTimeout(Object[] detail) {

        this(null, detail, null);
    }

    /**
     * Constructs a new <code>TranmgrMessageToActiveActivePartnerTimeout</code> event with the specified
     * data (but no context or detail).
     * 
     * @param data the event data, or <code>null</code>
     */
    public TranmgrMessageToActiveActivePartnerTimeout(byte[] data) {

        // Carries only the data bytes and leaves parameter resolution to the base class with null
        // contexts and detail.
        this(null, null, data);
    }


    /**
     * Constructs a new <code>TranmgrMessageToActiveActivePartnerTimeout</code> event with the specified
     * context(s) and data (but no detail).
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrMessageToActiveActivePartnerTimeout(AContext[] aContexts, byte[] data) {

        this(aContexts, null, data);
    }
}
