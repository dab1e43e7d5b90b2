/*
 * Models the Transaction Manager event in the Error, OperationalIssue, Declined and
 * LegacyEventLogEvent categories, whose parameter sources name TransactionContext followed by
 * index 0. The three-argument constructor is where AEventRecord is called. Every other constructor
 * supplies null for the missing pieces and delegates to it.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

/**
 * <code>TranmgrTranAborted</code> event.
 *
 * <p><b>Responsible units:</b></p>
 * <ul>
 * <li>Transaction Manager</li>
 * </ul>
 */
public class TranmgrTranAborted extends AEventRecord {
	 
	private static final Object[] PARAM_SOURCES = {TransactionContext.class, 0};
	/**
	 * Referencing classes inline this constant at compile time, so a new value needs them rebuilt
	 * too.
	 */
	public static final int EVENT_ID      = -1073736821;
	/**
	 * Not a constant expression, because it comes from a method call; it is set when the class
	 * initializes.
	 */
	public static final int SUPPORT_ID    = AEventRecord.getLowWord(EVENT_ID);
	/**
	 * Passed to the base constructor as null, as is the matching support-id list below.
	 */
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "Transaction Manager";
 
	public TranmgrTranAborted() {
		this(null, null, null);
	}
	 
	public TranmgrTranAborted(AContext[] context, 
	                                Object[] detail, byte[] rawData) {
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { 
			belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
			OperationalIssue.getInstance(),
			Declined.getInstance(),
			LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);                            
	}
	 
	public TranmgrTranAborted(AContext[] context, Object[] detail) {
		this(context, detail, null);		
	}

	public TranmgrTranAborted(Object[] detail) {
		this(null, detail, null);		
	}
	
	public TranmgrTranAborted(Object[] detail, byte[] rawData) {
		this(null, detail, rawData);		
	}
	
	public TranmgrTranAborted(AContext[] context) {
		this(context, null, null);		
	}

	public TranmgrTranAborted(AContext[] context, byte[] rawData) {
		this(context, null, rawData);		
	}

	public TranmgrTranAborted(byte[] rawData) {
		this(null, null, rawData);		
	}

}
