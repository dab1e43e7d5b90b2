/*
 * Builds the Transaction Manager event categorized as Error, SoftwareError and
 * LegacyEventLogEvent, whose two parameter sources are context classes only: TransactionContext,
 * then ExceptionContext. Callers pick whichever overload matches what they hold. Each overload
 * routes through the three-argument constructor, which passes the event's static constants and the
 * caller's arrays to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

/**
 * <code>TranmgrTranAbortedException</code> event.
 *
 * <p><b>Responsible units:</b></p>
 * <ul>
 * <li>Transaction Manager</li>
 * </ul>
 */
public class TranmgrTranAbortedException extends AEventRecord {
	 
	/**
	 * Both entries are Class tokens with no integer index, and this same array, in this order, is
	 * what the base constructor receives.
	 */
	private static final Object[] PARAM_SOURCES = {TransactionContext.class, ExceptionContext.class};
	public static final int EVENT_ID      = -1073736678;
	public static final int SUPPORT_ID    = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "Transaction Manager";
 
	public TranmgrTranAbortedException() {
		this(null, null, null);
	}
	 
	public TranmgrTranAbortedException(AContext[] context, 
	                                Object[] detail, byte[] rawData) {
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { 
			belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
			SoftwareError.getInstance(),
			LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);                            
	}
	 
	public TranmgrTranAbortedException(AContext[] context, Object[] detail) {
		this(context, detail, null);		
	}

	/**
	 * new TranmgrTranAbortedException(null) cannot compile, since this overload, the AContext[]
	 * one and the byte[] one all accept null and none is most specific.
	 */
	public TranmgrTranAbortedException(Object[] detail) {
		this(null, detail, null);		
	}
	
	public TranmgrTranAbortedException(Object[] detail, byte[] rawData) {
		this(null, detail, rawData);		
	}
	
	public TranmgrTranAbortedException(AContext[] context) {
		this(context, null, null);		
	}

	public TranmgrTranAbortedException(AContext[] context, byte[] rawData) {
		this(context, null, rawData);		
	}

	public TranmgrTranAbortedException(byte[] rawData) {
		this(null, null, rawData);		
	}

}
