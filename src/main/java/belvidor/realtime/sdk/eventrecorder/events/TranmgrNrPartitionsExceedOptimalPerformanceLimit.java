package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * Event that indicates that the partition size exceeds the optimal performance limit.
 */
public class TranmgrNrPartitionsExceedOptimalPerformanceLimit extends AEventRecord {

    /**
     * Only one placeholder, and it is taken from detail index 0, so callers should pass at least
     * one detail value.
     */
    private static final Object[] PARAM_SOURCES = { 0 };

    /**
    * Unique identifier for the NrPartitionsExceedOptimalPerformanceLimit event.
    */
    public static final int EVENT_ID = 0x8000144B; //-2147478453
    /**
    * Support identifier for the NrPartitionsExceedOptimalPerformanceLimit event, taken from the low word of the
    * event ID.
    */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID); //0x144B
    /**
     * Null means this warning closes no other events, including the safety limit error.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
    
    /**
     * With no arguments the event carries no contexts, no details and no custom data.
     */
    public TranmgrNrPartitionsExceedOptimalPerformanceLimit() {
    	this((AContext[])null,(Object[]) null,(byte[])null);
    }
    
    /**
     * Warning rather than Error marks this as the lesser of the two partition limit events; the
     * safety limit event is raised as an error.
     */
    public TranmgrNrPartitionsExceedOptimalPerformanceLimit(AContext[] context, Object[] detail, byte[] data) {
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
    
    public TranmgrNrPartitionsExceedOptimalPerformanceLimit(AContext[] context, Object[] detail) {
    	this(context, detail, (byte[])null);
    }
    
    public TranmgrNrPartitionsExceedOptimalPerformanceLimit(Object[] detail) {
    	this((AContext[])null, detail, (byte[])null);
    }

    public TranmgrNrPartitionsExceedOptimalPerformanceLimit(Object[] detail, byte[] data) {
    	this((AContext[])null, detail, data);
    }
    
    public TranmgrNrPartitionsExceedOptimalPerformanceLimit(AContext[] context) {
    	this(context, (Object[])null, (byte[])null);
    }

    public TranmgrNrPartitionsExceedOptimalPerformanceLimit(AContext[] context, byte[] data) {
    	this(context, (Object[])null, data);
    }

    public TranmgrNrPartitionsExceedOptimalPerformanceLimit(byte[] data) {
    	this((AContext[])null, (Object[])null, data);
    }
}
