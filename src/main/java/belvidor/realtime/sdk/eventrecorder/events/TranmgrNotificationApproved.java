package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Approved;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.contexts.ControlNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

/**
 * Event that reports an approved transaction notification.
 */
public class TranmgrNotificationApproved extends AEventRecord {

    /**
     * Placeholder sources in order: the transaction context, the control node context, then index
     * 0, which is read from the detail values rather than from a context.
     */
    private static final Object[] PARAM_SOURCES = { TransactionContext.class, ControlNodeContext.class, 0 };

    /**
    * Unique identifier for the Notification Approved event.
    */
    public static final int EVENT_ID = 0x40001427; //1073746983
    /**
    * Support identifier for the Notification Approved event, taken from the low word of the event ID.
    */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID); //0x1427
    /**
     * Null means this event closes no other events.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    /**
     * This is the only event here whose support interface is "RealtimeSDK" rather than
     * "Transaction Manager".
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    /**
     * With no arguments the event carries no contexts, no details and no custom data.
     */
    public TranmgrNotificationApproved() {
    	this((AContext[])null,(Object[]) null,(byte[])null);
    }
    
    /**
     * All other constructors delegate here, so the categories and identifiers are fixed for every
     * instance and only context, detail and data vary.
     */
    public TranmgrNotificationApproved(AContext[] context, Object[] detail, byte[] data) {
    	super(
        		EVENT_ID, //myID
        		SUPPORT_INTERFACE, //mySupportInterface
        		SUPPORT_ID, //mySupportID
        		new ACategory[] {
        				Informational.getInstance(),
        				Approved.getInstance(),
        				}, //myACategorys, ie. report categories
        		context, //myContextList, ie. a list of instances from AContext 
        		detail, //myDetails, ie. the corresponding values for the contexts
        		PARAM_SOURCES, //myParamSources, ie. from where is the value for a placeholder is taken
        		CLOSES, //myCloses, ie. the event IDs that this event closes
        		CLOSES_SUPPORT_IDS, //myClosesSupportIDs, ie. the support IDs of this event that closes others
        		data //data, ie. custom data
        );
    	
    }
    
    public TranmgrNotificationApproved(AContext[] context, Object[] detail) {
    	this(context, detail, (byte[])null);
    }
    
    public TranmgrNotificationApproved(Object[] detail) {
    	this((AContext[])null, detail, (byte[])null);
    }

    public TranmgrNotificationApproved(Object[] detail, byte[] data) {
    	this((AContext[])null, detail, data);
    }
    
    public TranmgrNotificationApproved(AContext[] context) {
    	this(context, (Object[])null, (byte[])null);
    }

    public TranmgrNotificationApproved(AContext[] context, byte[] data) {
    	this(context, (Object[])null, data);
    }

    public TranmgrNotificationApproved(byte[] data) {
    	this((AContext[])null, (Object[])null, data);
    }
}
