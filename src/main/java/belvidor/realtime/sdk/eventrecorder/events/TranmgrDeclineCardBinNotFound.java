package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

/**
 * Event record for a Transaction Manager decline when a card BIN is not found; its parameters come
 * only from the node, card and transaction info contexts, with no detail-indexed entries.
 */
public class TranmgrDeclineCardBinNotFound extends AEventRecord {
    /**
    * Param Sources Ordering:
    * |Index|Param Sources                 |Set As|Source of Set
    * | 0  |belvidor.realtime.sdk.eventrecorder.contexts.NodeContext|First|All Constructors
    * | 1  |belvidor.realtime.sdk.eventrecorder.contexts.CardContext|Second|All Constructors
    * | 2  |belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext|Third|All Constructors
    */
    private static final Object[] PARAM_SOURCES =  new Object[]{
    	NodeContext.class,
    	CardContext.class,
    	TranInfoContext.class,
    	};
    /**
     * Event id.
     */
    public static final int EVENT_ID = 0x8000143E;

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
    public TranmgrDeclineCardBinNotFound() {
        // Builds the event with no context, no detail and no data through the three-argument
        // constructor.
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
    public TranmgrDeclineCardBinNotFound(AContext[] context, Object[] detail, byte[] data) {
        // Three categories with no LegacyEventLogEvent, unlike the sibling decline events; null
        // CLOSES means no other event is closed by this one.
        super(EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] { Warning.getInstance(), Declined.getInstance(),
                        OperationalIssue.getInstance() },
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * Passes null for data.
     */
    public TranmgrDeclineCardBinNotFound(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    /**
     * Passes null for context and data; because PARAM_SOURCES has no detail indexes, detail values
     * are not mapped to any parameter position.
     */
    public TranmgrDeclineCardBinNotFound(Object[] detail) {
        this(null, detail, null);
    }

    /**
     * Passes null for context.
     */
    public TranmgrDeclineCardBinNotFound(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    /**
     * Passes null for detail and data.
     */
    public TranmgrDeclineCardBinNotFound(AContext[] context) {
        this(context, null, null);
    }

    /**
     * Passes null for detail.
     */
    public TranmgrDeclineCardBinNotFound(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    /**
     * Passes null for context and detail.
     */
    public TranmgrDeclineCardBinNotFound(byte[] data) {
        this(null, null, data);
    }
}
