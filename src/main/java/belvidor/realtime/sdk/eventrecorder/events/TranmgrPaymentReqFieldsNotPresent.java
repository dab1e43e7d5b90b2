package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

/**
 * Event that indicates that one or more of the mandatory fields for a payment request are not present.
 */
public class TranmgrPaymentReqFieldsNotPresent extends AEventRecord {

    /**
     * Placeholders come only from the message and node contexts, so detail values fill none of
     * them.
     */
    private static final Object[] PARAM_SOURCES = { MessageContext.class, NodeContext.class };

    /**
    * Unique identifier for the PaymentReqFieldsNotPresent event.
    */
    public static final int EVENT_ID = 0x800013CC; //-2147478580
    /**
    * Support identifier for the PaymentReqFieldsNotPresent event, taken from the low word of the event ID.
    */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID); //0x13CC
    /**
     * Null means this event closes no other events.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
    
    /**
     * With no arguments the event carries no contexts, no details and no custom data.
     */
    public TranmgrPaymentReqFieldsNotPresent() {
    	this((AContext[])null,(Object[]) null,(byte[])null);
    }
    
    /**
     * LegacyEventLogEvent is listed twice in the categories, so any change to this list must keep
     * or remove both entries on purpose.
     */
    public TranmgrPaymentReqFieldsNotPresent(AContext[] context, Object[] detail, byte[] data) {
    	super(
        		EVENT_ID, //myID
        		SUPPORT_INTERFACE, //mySupportInterface
        		SUPPORT_ID, //mySupportID
        		new ACategory[] {
        				Warning.getInstance(),
        				OperationalIssue.getInstance(),
        				LegacyEventLogEvent.getInstance(),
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
    
    public TranmgrPaymentReqFieldsNotPresent(AContext[] context, Object[] detail) {
    	this(context, detail, (byte[])null);
    }
    
    public TranmgrPaymentReqFieldsNotPresent(Object[] detail) {
    	this((AContext[])null, detail, (byte[])null);
    }

    public TranmgrPaymentReqFieldsNotPresent(Object[] detail, byte[] data) {
    	this((AContext[])null, detail, data);
    }
    
    public TranmgrPaymentReqFieldsNotPresent(AContext[] context) {
    	this(context, (Object[])null, (byte[])null);
    }

    public TranmgrPaymentReqFieldsNotPresent(AContext[] context, byte[] data) {
    	this(context, (Object[])null, data);
    }

    public TranmgrPaymentReqFieldsNotPresent(byte[] data) {
    	this((AContext[])null, (Object[])null, data);
    }
}
