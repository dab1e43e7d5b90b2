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
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

/**
 * Event record for a Transaction Manager decline; the parameter order in PARAM_SOURCES is four
 * context classes followed by detail indexes 0, 1 and 2, so a detail array for this event is read
 * at those three positions.
 */
public class TranmgrDeclineAmountCashInvalid extends AEventRecord {
    /**
    * Param Sources Ordering:
    * |Index|Param Sources                 |Set As|Source of Set
    * | 0  |belvidor.realtime.sdk.eventrecorder.contexts.NodeContext|First|All Constructors
    * | 1  |belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext|Second|All Constructors
    * | 2  |belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext|Third|All Constructors
    * | 3  |belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext|Fourth|All Constructors
    * | 4  |Object[]                    |0|All Constructors
    * | 5  |Object[]                    |1|All Constructors
    * | 6  |Object[]                    |2|All Constructors
    */
    private static final Object[] PARAM_SOURCES =  new Object[]{
    	NodeContext.class,
    	AcquirerContext.class,
    	CardAcceptorContext.class,
    	TerminalContext.class,
    	0,
    	1,
    	2,
    	};
    /**
     * Event id.
     */
    public static final int EVENT_ID = 0x800013BA;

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
    public TranmgrDeclineAmountCashInvalid() {
        // Builds the event with no context, no detail and no data; every other constructor also
        // funnels into the three-argument form, so the category list and parameter sources are set
        // in exactly one place.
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
    public TranmgrDeclineAmountCashInvalid(AContext[] context, Object[] detail, byte[] data) {
        // This event carries five categories, including SoftwareError and OperationalIssue, unlike
        // the simpler decline events; CLOSES and CLOSES_SUPPORT_IDS are both null, so raising it
        // closes no other event.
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
     * Passes null for data, so the record has detail but no data field content.
     */
    public TranmgrDeclineAmountCashInvalid(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    /**
     * Passes null for context and data; only the detail parameters are supplied.
     */
    public TranmgrDeclineAmountCashInvalid(Object[] detail) {
        this(null, detail, null);
    }

    /**
     * Passes null for context while keeping detail and data.
     */
    public TranmgrDeclineAmountCashInvalid(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    /**
     * Passes null for detail and data, so the detail-indexed parameters 0 to 2 receive no values
     * from this call.
     */
    public TranmgrDeclineAmountCashInvalid(AContext[] context) {
        this(context, null, null);
    }

    /**
     * Passes null for detail, keeping the supplied context and data.
     */
    public TranmgrDeclineAmountCashInvalid(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    /**
     * Passes null for context and detail; only the data field is supplied.
     */
    public TranmgrDeclineAmountCashInvalid(byte[] data) {
        this(null, null, data);
    }
}
