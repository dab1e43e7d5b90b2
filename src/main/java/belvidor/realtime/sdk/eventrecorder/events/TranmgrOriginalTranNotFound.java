package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

/**
 * Event that is generated whenever an original transaction is needed for processing but is not found.
 */
public class TranmgrOriginalTranNotFound extends AEventRecord {

    /**
     * Nine placeholders in order. NodeContext appears twice, at the first and sixth positions, and
     * the last three are detail indexes 0, 1 and 2, so callers should pass three detail values.
     */
    private static final Object[] PARAM_SOURCES = { NodeContext.class, AcquirerContext.class, CardAcceptorContext.class,
            TerminalContext.class, MessageContext.class, NodeContext.class, 0, 1, 2 };

    /**
    * Unique identifier for the OriginalTranNotFound event.
    */
    public static final int EVENT_ID = 0x80001391; //-2147478639
    /**
    * Support identifier for the OriginalTranNotFound event, taken from the low word of the event ID.
    */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID); //0x1391
    /**
     * Null means this event closes no other events.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
    
    /**
     * With no arguments the event carries no contexts, no details and no custom data.
     */
    public TranmgrOriginalTranNotFound() {
    	this((AContext[])null,(Object[]) null,(byte[])null);
    }
    
    /**
     * The categories record the missing original as a warning and a decline, and tag it as a
     * legacy event log entry.
     */
    public TranmgrOriginalTranNotFound(AContext[] context, Object[] detail, byte[] data) {
    	super(
        		EVENT_ID, //myID
        		SUPPORT_INTERFACE, //mySupportInterface
        		SUPPORT_ID, //mySupportID
        		new ACategory[] {
        				Warning.getInstance(),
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
    
    public TranmgrOriginalTranNotFound(AContext[] context, Object[] detail) {
    	this(context, detail, (byte[])null);
    }
    
    public TranmgrOriginalTranNotFound(Object[] detail) {
    	this((AContext[])null, detail, (byte[])null);
    }

    public TranmgrOriginalTranNotFound(Object[] detail, byte[] data) {
    	this((AContext[])null, detail, data);
    }
    
    public TranmgrOriginalTranNotFound(AContext[] context) {
    	this(context, (Object[])null, (byte[])null);
    }

    public TranmgrOriginalTranNotFound(AContext[] context, byte[] data) {
    	this(context, (Object[])null, data);
    }

    public TranmgrOriginalTranNotFound(byte[] data) {
    	this((AContext[])null, (Object[])null, data);
    }
}
