package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

/**
 * Event record for a Transaction Manager decline when a card product is not found; it has the same
 * five-context parameter order as TranmgrDeclineCardProductNotActive.
 */
public class TranmgrDeclineCardProductNotFound extends AEventRecord {
    /**
    * Param Sources Ordering:
    * |Index|Param Sources                 |Set As|Source of Set
    * | 0  |belvidor.realtime.sdk.eventrecorder.contexts.NodeContext|First|All Constructors
    * | 1  |belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext|Second|All Constructors
    * | 2  |belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext|Third|All Constructors
    * | 3  |belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext|Fourth|All Constructors
    * | 4  |belvidor.realtime.sdk.eventrecorder.contexts.CardContext|Fifth|All Constructors
    */
    private static final Object[] PARAM_SOURCES =  new Object[]{
    	NodeContext.class,
    	AcquirerContext.class,
    	CardAcceptorContext.class,
    	TerminalContext.class,
    	CardContext.class,
    	};
    /**
     * Event id.
     */
    public static final int EVENT_ID = 0x80001399;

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
    public TranmgrDeclineCardProductNotFound() {
        // Builds the event with no context, detail or data through the three-argument constructor.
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
    public TranmgrDeclineCardProductNotFound(AContext[] context, Object[] detail, byte[] data) {
        // Apart from EVENT_ID, the setup is identical to TranmgrDeclineCardProductNotActive; a
        // change to the categories or parameter order here probably needs the same change there to
        // keep them consistent.
        super(EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] { Warning.getInstance(), Declined.getInstance(),
                        LegacyEventLogEvent.getInstance() },
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * Passes null for data.
     */
    public TranmgrDeclineCardProductNotFound(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    /**
     * Passes null for context and data.
     */
    public TranmgrDeclineCardProductNotFound(Object[] detail) {
        this(null, detail, null);
    }

    /**
     * Passes null for context.
     */
    public TranmgrDeclineCardProductNotFound(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    /**
     * Passes null for detail and data.
     */
    public TranmgrDeclineCardProductNotFound(AContext[] context) {
        this(context, null, null);
    }

    /**
     * Passes null for detail.
     */
    public TranmgrDeclineCardProductNotFound(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    /**
     * Passes null for context and detail.
     */
    public TranmgrDeclineCardProductNotFound(byte[] data) {
        this(null, null, data);
    }
}
