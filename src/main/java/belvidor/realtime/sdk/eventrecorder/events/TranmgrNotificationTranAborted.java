package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ControlNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

/**
 * Event that is generated whenever a transaction is aborted.
 */
public class TranmgrNotificationTranAborted extends AEventRecord {

    /**
     * Same placeholder layout as the approved notification: transaction context, control node
     * context, then detail index 0.
     */
    private static final Object[] PARAM_SOURCES = { TransactionContext.class, ControlNodeContext.class, 0 };

    /**
    * Unique identifier for the NotificationTranAborted event.
    */
    public static final int EVENT_ID = 0xC0001421; //-1073736671
    /**
    * Support identifier for the NotificationTranAborted event, taken from the low word of the event ID.
    */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID); //0x1421
    /**
     * Null means this event closes no other events, so an abort does not close an earlier approved
     * notification.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
    
    /**
     * With no arguments the event carries no contexts, no details and no custom data.
     */
    public TranmgrNotificationTranAborted() {
    	this((AContext[])null,(Object[]) null,(byte[])null);
    }
    
    /**
     * The categories mark this event as an error, an operational issue and a decline, and also tag
     * it as a legacy event log entry. Error is fully qualified so it cannot be confused with
     * java.lang.Error.
     */
    public TranmgrNotificationTranAborted(AContext[] context, Object[] detail, byte[] data) {
    	super(
        		EVENT_ID, //myID
        		SUPPORT_INTERFACE, //mySupportInterface
        		SUPPORT_ID, //mySupportID
        		new ACategory[] {
        				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
        				OperationalIssue.getInstance(),
        				Declined.getInstance(),
        				LegacyEventLogEvent.getInstance(),
        				}, //myACategorys, ie. report categories
        		context, //myContextList, ie. a list of instances from AContext 
        		detail, //myDetails, ie. the corresponding values for the contexts
        		PARAM_SOURCES, //myParamSources, ie. from where is the value for a placeholder is taken
        		CLOSES, //myCloses, ie. the event IDs that this event closes
        		CLOSES_SUPPORT_IDS, //myClosesSupportIDs, ie. the support IDs of this event that closes others
        		data //data, ie. custom data
        );
    	
    }
    
    public TranmgrNotificationTranAborted(AContext[] context, Object[] detail) {
    	this(context, detail, (byte[])null);
    }
    
    public TranmgrNotificationTranAborted(Object[] detail) {
    	this((AContext[])null, detail, (byte[])null);
    }

    public TranmgrNotificationTranAborted(Object[] detail, byte[] data) {
    	this((AContext[])null, detail, data);
    }
    
    public TranmgrNotificationTranAborted(AContext[] context) {
    	this(context, (Object[])null, (byte[])null);
    }

    public TranmgrNotificationTranAborted(AContext[] context, byte[] data) {
    	this(context, (Object[])null, data);
    }

    public TranmgrNotificationTranAborted(byte[] data) {
    	this((AContext[])null, (Object[])null, data);
    }
}
