package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**
 * Event that is raised when the partition size exceeds the safety limit.
 */
public class TranmgrNrPartitionsExceedSafetLimit extends AEventRecord {

    /**
     * Only one placeholder, and it is taken from detail index 0, so callers should pass at least
     * one detail value.
     */
    private static final Object[] PARAM_SOURCES = { 0 };

    /**
    * Unique identifier for the NrPartitionsExceedSafetLimit event.
    */
    public static final int EVENT_ID = 0xC000144C; //-1073736628
    /**
    * Support identifier for the NrPartitionsExceedSafetLimit event, taken from the low word of the event ID.
    */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID); //0x144C
    /**
     * Null means this error closes no other events, including the optimal performance warning.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
    
    /**
     * With no arguments the event carries no contexts, no details and no custom data.
     */
    public TranmgrNrPartitionsExceedSafetLimit() {
    	this((AContext[])null,(Object[]) null,(byte[])null);
    }
    
    /**
     * Error is fully qualified so it cannot be confused with java.lang.Error.
     */
    public TranmgrNrPartitionsExceedSafetLimit(AContext[] context, Object[] detail, byte[] data) {
    	super(
        		EVENT_ID, //myID
        		SUPPORT_INTERFACE, //mySupportInterface
        		SUPPORT_ID, //mySupportID
        		new ACategory[] {
        				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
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
    
    public TranmgrNrPartitionsExceedSafetLimit(AContext[] context, Object[] detail) {
    	this(context, detail, (byte[])null);
    }
    
    public TranmgrNrPartitionsExceedSafetLimit(Object[] detail) {
    	this((AContext[])null, detail, (byte[])null);
    }

    public TranmgrNrPartitionsExceedSafetLimit(Object[] detail, byte[] data) {
    	this((AContext[])null, detail, data);
    }
    
    public TranmgrNrPartitionsExceedSafetLimit(AContext[] context) {
    	this(context, (Object[])null, (byte[])null);
    }

    public TranmgrNrPartitionsExceedSafetLimit(AContext[] context, byte[] data) {
    	this(context, (Object[])null, data);
    }

    public TranmgrNrPartitionsExceedSafetLimit(byte[] data) {
    	this((AContext[])null, (Object[])null, data);
    }
}
