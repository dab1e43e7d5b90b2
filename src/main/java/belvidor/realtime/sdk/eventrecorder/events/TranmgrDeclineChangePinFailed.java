package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

/**
 * Event record for a Transaction Manager decline when a PIN change fails; five context parameters
 * are followed by detail index 0, so the sixth parameter is taken from the first element of the
 * detail array.
 */
public class TranmgrDeclineChangePinFailed extends AEventRecord {
    /**
    * Param Sources Ordering:
    * |Index|Param Sources                 |Set As|Source of Set
    * | 0  |belvidor.realtime.sdk.eventrecorder.contexts.NodeContext|First|All Constructors
    * | 1  |belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext|Second|All Constructors
    * | 2  |belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext|Third|All Constructors
    * | 3  |belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext|Fourth|All Constructors
    * | 4  |belvidor.realtime.sdk.eventrecorder.contexts.CardContext|Fifth|All Constructors
    * | 5  |Object[]                    |0|All Constructors
    */
    private static final Object[] PARAM_SOURCES =  new Object[]{
    	NodeContext.class,
    	AcquirerContext.class,
    	CardAcceptorContext.class,
    	TerminalContext.class,
    	CardContext.class,
    	0,
    	};
    /**
     * Event id.
     */
    public static final int EVENT_ID = 0x800013B0;

    /**
     * Low-word event id.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Indicates those events closed by this event.
     */
    private static final int[] CLOSES = null;

    /**
     * Low-word versions of the event ids specified in <code>CLOSES</code>.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null;

 	 /**
    * Holds the name of the support knowledgebase interface.
    */
	   private static final String SUPPORT_INTERFACE = "Transaction Manager";


    /**
     * Constructor for the event.
     */
    public TranmgrDeclineChangePinFailed() {
        // Builds the event with no context, detail or data, which leaves the detail-indexed
        // parameter without a value.
        this(null, null, null);
    }

    /**
     * Constructor for the event.
     *
     * @param context[]
     *            Holds details on any context information that should be
     *            associated with the event log event.
     * @param detail[]
     *            Holds the detail data for the params defined.
     * @param data[]
     *            Holds data to write to data field.
     */
    public TranmgrDeclineChangePinFailed(AContext[] context, Object[] detail, byte[] data) {
        // Uses the same five categories as TranmgrDeclineAmountCashInvalid, including
        // SoftwareError and OperationalIssue; no events are closed.
        super(EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] { Warning.getInstance(), Declined.getInstance(),
                        SoftwareError.getInstance(),
                        OperationalIssue.getInstance(),
                        LegacyEventLogEvent.getInstance() },
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * Passes null for data.
     */
    public TranmgrDeclineChangePinFailed(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    /**
     * Passes null for context and data; detail element 0 supplies the one detail-indexed
     * parameter.
     */
    public TranmgrDeclineChangePinFailed(Object[] detail) {
        this(null, detail, null);
    }

    /**
     * Passes null for context.
     */
    public TranmgrDeclineChangePinFailed(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    /**
     * Passes null for detail and data.
     */
    public TranmgrDeclineChangePinFailed(AContext[] context) {
        this(context, null, null);
    }

    /**
     * Passes null for detail.
     */
    public TranmgrDeclineChangePinFailed(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    /**
     * Passes null for context and detail.
     */
    public TranmgrDeclineChangePinFailed(byte[] data) {
        this(null, null, data);
    }
}
