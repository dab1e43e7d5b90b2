package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

/**
 * Event that is raised whenever there is an error encrypting the PAN.
 */
public class TranmgrPanEncryptionError extends AEventRecord {

    /**
     * Every placeholder comes from a context and none is a detail index, so the detail array has
     * nothing to fill. The exception context supplies the encryption failure.
     */
    private static final Object[] PARAM_SOURCES = { PanContext.class, SourceNodeContext.class, AcquirerContext.class,
            CardAcceptorContext.class, TerminalContext.class, MessageContext.class, ExceptionContext.class };

    /**
    * Unique identifier for the PanEncryptionError event.
    */
    public static final int EVENT_ID = 0xC000141B; //-1073736677
    /**
    * Support identifier for the PanEncryptionError event, taken from the low word of the event ID.
    */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID); //0x141B
    /**
     * Null means this event closes no other events.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
    
    /**
     * With no arguments the event carries no contexts, no details and no custom data.
     */
    public TranmgrPanEncryptionError() {
    	this((AContext[])null,(Object[]) null,(byte[])null);
    }
    
    /**
     * The event is both an error and an operational issue, and is tagged as a legacy event log
     * entry. Error is fully qualified so it cannot be confused with java.lang.Error.
     */
    public TranmgrPanEncryptionError(AContext[] context, Object[] detail, byte[] data) {
    	super(
        		EVENT_ID, //myID
        		SUPPORT_INTERFACE, //mySupportInterface
        		SUPPORT_ID, //mySupportID
        		new ACategory[] {
        				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
        				OperationalIssue.getInstance(),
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
    
    public TranmgrPanEncryptionError(AContext[] context, Object[] detail) {
    	this(context, detail, (byte[])null);
    }
    
    public TranmgrPanEncryptionError(Object[] detail) {
    	this((AContext[])null, detail, (byte[])null);
    }

    public TranmgrPanEncryptionError(Object[] detail, byte[] data) {
    	this((AContext[])null, detail, data);
    }
    
    public TranmgrPanEncryptionError(AContext[] context) {
    	this(context, (Object[])null, (byte[])null);
    }

    public TranmgrPanEncryptionError(AContext[] context, byte[] data) {
    	this(context, (Object[])null, data);
    }

    public TranmgrPanEncryptionError(byte[] data) {
    	this((AContext[])null, (Object[])null, data);
    }
}
