package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

/**
 * Event that indicates that the amount of a pre-authorisation is unknown.
 */
public class TranmgrPreAuthAmountUnknown extends AEventRecord {

    /**
     * Placeholders are the transaction context followed by detail index 0.
     */
    private static final Object[] PARAM_SOURCES = { TransactionContext.class, 0 };

    /**
    * Unique identifier for the PreAuthAmountUnknown event.
    */
    public static final int EVENT_ID = 0x8000144E; //-2147478450
    /**
    * Support identifier for the PreAuthAmountUnknown event, taken from the low word of the event ID.
    */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID); //0x144E
    /**
     * Null means this event closes no other events.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
    
    /**
     * With no arguments the event carries no contexts, no details and no custom data.
     */
    public TranmgrPreAuthAmountUnknown() {
    	this((AContext[])null,(Object[]) null,(byte[])null);
    }
    
    /**
     * The event is classed as a warning and an operational issue, and is not tagged as a legacy
     * event log entry.
     */
    public TranmgrPreAuthAmountUnknown(AContext[] context, Object[] detail, byte[] data) {
    	super(
        		EVENT_ID, //myID
        		SUPPORT_INTERFACE, //mySupportInterface
        		SUPPORT_ID, //mySupportID
        		new ACategory[] {
        				Warning.getInstance(),
        				OperationalIssue.getInstance(),
        				}, //myACategorys, ie. report categories
        		context, //myContextList, ie. a list of instances from AContext 
        		detail, //myDetails, ie. the corresponding values for the contexts
        		PARAM_SOURCES, //myParamSources, ie. from where is the value for a placeholder is taken
        		CLOSES, //myCloses, ie. the event IDs that this event closes
        		CLOSES_SUPPORT_IDS, //myClosesSupportIDs, ie. the support IDs of this event that closes others
        		data //data, ie. custom data
        );
    	
    }
    
    public TranmgrPreAuthAmountUnknown(AContext[] context, Object[] detail) {
    	this(context, detail, (byte[])null);
    }
    
    public TranmgrPreAuthAmountUnknown(Object[] detail) {
    	this((AContext[])null, detail, (byte[])null);
    }

    public TranmgrPreAuthAmountUnknown(Object[] detail, byte[] data) {
    	this((AContext[])null, detail, data);
    }
    
    public TranmgrPreAuthAmountUnknown(AContext[] context) {
    	this(context, (Object[])null, (byte[])null);
    }

    public TranmgrPreAuthAmountUnknown(AContext[] context, byte[] data) {
    	this(context, (Object[])null, data);
    }

    public TranmgrPreAuthAmountUnknown(byte[] data) {
    	this((AContext[])null, (Object[])null, data);
    }
}
