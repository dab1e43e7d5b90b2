package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessagePacked;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * A message to an active/active partner node has been generated.
 */
public class TranmgrMessageToActiveActivePartner extends AEventRecord {

    /** The constant evaluated event type ID that is specific to this event. */
    public static final int EVENT_ID = 1073746993;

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
     * Constructs a new <code>TranmgrMessageToActiveActivePartner</code> event.
     */
    public TranmgrMessageToActiveActivePartner() {

        // Passes null for contexts, detail and data, so the event is built only from the fixed ID,
        // support interface, categories and parameter sources.
        this(null, null, null);
    }

    /**
     * Constructs a new <code>TranmgrMessageToActiveActivePartner</code> event with the specified
     * context(s), detail and data.
     * <p>
     * Unused detail positions can be null.
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     * @param detail the event detail, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrMessageToActiveActivePartner(AContext[] aContexts, Object[] detail, byte[] data) {

        // Every other constructor ends here, so the categories, parameter sources and closing
        // lists set in this call apply to every instance. The category array is built again on
        // each construction. Informational comes before MessagePacked; keep that order if it
        // matters to consumers.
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
     * Constructs a new <code>TranmgrMessageToActiveActivePartner</code> event with the specified
     * context(s) (but no detail).
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     */
    public TranmgrMessageToActiveActivePartner(AContext[] aContexts) {

        // Detail and data are left null, so the integer entry in PARAM_SOURCES has no detail to
        // draw on unless the base class supplies one.
        this(aContexts, null, null);
    }

    /**
     * Constructs a new <code>TranmgrMessageToActiveActivePartner</code> event with the specified
     * detail and data (but no context).
     * <p>
     * Unused detail positions can be null.
     * 
     * @param detail the event detail, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrMessageToActiveActivePartner(Object[] detail, byte[] data) {

        // No context is given, so the MessageContext entry in PARAM_SOURCES has nothing to match
        // on this path.
        this(null, detail, data);
    }

    /**
     * Constructs a new <code>TranmgrMessageToActiveActivePartner</code> event with the specified
     * context(s) and detail.
     * <p>
     * Unused detail positions can be null.
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     * @param detail the event detail, or <code>null</code>
     */
    public TranmgrMessageToActiveActivePartner(AContext[] aContexts, Object[] detail) {

        this(aContexts, detail, null);
    }

    /**
     * Constructs a new <code>TranmgrMessageToActiveActivePartner</code> event with the specified
     * detail (but no context).
     * <p>
     * Unused detail positions can be null.
     * 
     * @param detail the event detail, or <code>null</code>
     */
    public TranmgrMessageToActiveActivePartner(Object[] detail) {

        this(null, detail, null);
    }

    /**
     * Constructs a new <code>TranmgrMessageToActiveActivePartner</code> event with the specified
     * data (but no context or detail).
     * 
     * @param data the event data, or <code>null</code>
     */
    public TranmgrMessageToActiveActivePartner(byte[] data) {

        // Only the raw data is carried. Contexts and detail are null and handled as the base class
        // decides.
        this(null, null, data);
    }


    /**
     * Constructs a new <code>TranmgrMessageToActiveActivePartner</code> event with the specified
     * context(s) and data (but no detail).
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrMessageToActiveActivePartner(AContext[] aContexts, byte[] data) {

        this(aContexts, null, data);
    }
}
