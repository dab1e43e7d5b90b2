package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

/**
 * Event that indicates that a reconciliation advice message is not allowed.
 */
public class TranmgrReconciliationAdvNotAllowed extends AEventRecord {

    /**
     * Placeholders are the node context followed by detail index 0.
     */
    private static final Object[] PARAM_SOURCES = { NodeContext.class, 0 };

    /**
    * Unique identifier for the ReconciliationAdvNotAllowed event.
    */
    public static final int EVENT_ID = 0xC00013C3; //-1073736765
    /**
    * Support identifier for the ReconciliationAdvNotAllowed event, taken from the low word of the event ID.
    */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID); //0x13C3
    /**
     * Null means this event closes no other events.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
    
    /**
     * With no arguments the event carries no contexts, no details and no custom data.
     */
    public TranmgrReconciliationAdvNotAllowed() {
    	this((AContext[])null,(Object[]) null,(byte[])null);
    }
    
    /**
     * The event is an error and a legacy event log entry only, with no operational issue category.
     * Error is fully qualified so it cannot be confused with java.lang.Error.
     */
    public TranmgrReconciliationAdvNotAllowed(AContext[] context, Object[] detail, byte[] data) {
    	super(
        		EVENT_ID, //myID
        		SUPPORT_INTERFACE, //mySupportInterface
        		SUPPORT_ID, //mySupportID
        		new ACategory[] {
        				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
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
    
    public TranmgrReconciliationAdvNotAllowed(AContext[] context, Object[] detail) {
    	this(context, detail, (byte[])null);
    }
    
    public TranmgrReconciliationAdvNotAllowed(Object[] detail) {
    	this((AContext[])null, detail, (byte[])null);
    }

    public TranmgrReconciliationAdvNotAllowed(Object[] detail, byte[] data) {
    	this((AContext[])null, detail, data);
    }
    
    public TranmgrReconciliationAdvNotAllowed(AContext[] context) {
    	this(context, (Object[])null, (byte[])null);
    }

    public TranmgrReconciliationAdvNotAllowed(AContext[] context, byte[] data) {
    	this(context, (Object[])null, data);
    }

    public TranmgrReconciliationAdvNotAllowed(byte[] data) {
    	this((AContext[])null, (Object[])null, data);
    }
}
