package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ControlNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

/**
 * A notification has been aborted due to an exception.
 */

public class TranmgrNotificationAbortedException extends AEventRecord {

    /** The constant evaluated event type ID that is specific to this event. */
    public static final int EVENT_ID = -1073736666;

    /** The support ID for this event. */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /** The sources of the event parameters. */
    private static final Object[] PARAM_SOURCES = { TransactionContext.class, ControlNodeContext.class, ExceptionContext.class };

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
     * Constructs a new <code>TranmgrNotificationAbortedException</code> event.
     */
    public TranmgrNotificationAbortedException() {

        // Delegates with nulls. The fixed categories are Error, SoftwareError and
        // LegacyEventLogEvent.
        this(null, null, null);
    }

    /**
     * Constructs a new <code>TranmgrNotificationAbortedException</code> event with the specified
     * context(s), detail and data.
     * <p>
     * Unused detail positions can be null.
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     * @param detail the event detail, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNotificationAbortedException(AContext[] aContexts, Object[] detail, byte[] data) {

        // The only call into the superclass. All three parameter sources are context classes,
        // Transaction, ControlNode and Exception, so detail is stored but is not listed as a
        // source. Error is fully qualified so it does not resolve to java.lang.Error.
        super(EVENT_ID, //
              SUPPORT_INTERFACE, //
              SUPPORT_ID, //
              new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), //
                                SoftwareError.getInstance(), //
                                LegacyEventLogEvent.getInstance() }, //
              aContexts, //
              detail, //
              PARAM_SOURCES, //
              CLOSES, //
              CLOSES_SUPPORT_IDS, //
              data);
    }


    /**
     * Constructs a new <code>TranmgrNotificationAbortedException</code> event with the specified
     * context(s) (but no detail).
     * 
     * @param aContext the context(s) to which the event pertains, or <code>null</code>
     */
    public TranmgrNotificationAbortedException(AContext[] aContext) {

        // Contexts are the only input that can fill this event's parameters.
        this(aContext, null, null);
    }

    /**
     * Constructs a new <code>TranmgrNotificationAbortedException</code> event with the specified detail
     * and data (but no context).
     * <p>
     * Unused detail positions can be null.
     * 
     * @param detail the event detail, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNotificationAbortedException(Object[] detail, byte[] data) {

        // No contexts are given, so none of the three context-sourced parameters can be filled on
        // this path.
        this(null, detail, data);
    }

    /**
     * Constructs a new <code>TranmgrNotificationAbortedException</code> event with the specified
     * context(s) and detail.
     * <p>
     * Unused detail positions can be null.
     * 
     * @param aContexts the context(s) to which the event pertains, or <code>null</code>
     * @param detail the event detail, or <code>null</code>
     */
    public TranmgrNotificationAbortedException(AContext[] aContexts, Object[] detail) {

        this(aContexts, detail, null);
    }

    /**
     * Constructs a new <code>TranmgrNotificationAbortedException</code> event with the specified detail
     * (but no context).
     * <p>
     * Unused detail positions can be null.
     * 
     * @param detail the event detail, or <code>null</code>
     */
    public TranmgrNotificationAbortedException(Object[] detail) {

        // Detail alone fills no parameter, because PARAM_SOURCES names no integer position.
        this(null, detail, null);
    }

    /**
     * Constructs a new <code>TranmgrNotificationAbortedException</code> event with the specified
     * data (but no context or detail).
     * 
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNotificationAbortedException(byte[] data) {

        // Carries only the data bytes.
        this(null, null, data);
    }


    /**
     * Constructs a new <code>TranmgrNotificationAbortedException</code> event with the specified
     * context(s) and data (but no detail).
     * 
     * @param aContext the context(s) to which the event pertains, or <code>null</code>
     * @param data the event data, or <code>null</code>
     */
    public TranmgrNotificationAbortedException(AContext[] aContext, byte[] data) {

        // Detail is null. Contexts and data are passed through unchanged.
        this(aContext, null, data);
    }
}
