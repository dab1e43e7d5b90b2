/*
 * Defines a Transaction Manager event filed under Warning and OperationalIssue, with parameter
 * sources of index 0 and then ExceptionContext. Only the three-argument constructor calls
 * AEventRecord, handing over the static identifier, unit name, support id, categories and null
 * closing lists along with the caller's context, detail and raw data. The other overloads
 * substitute null and delegate.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * <code>TranmgrTranCacheDumpFailed</code> event.
 *
 * <p><b>Responsible units:</b></p>
 * <ul>
 * <li>Transaction Manager</li>
 * </ul>
 */
public class TranmgrTranCacheDumpFailed extends AEventRecord {
	 
	/**
	 * Index 0 precedes the ExceptionContext token. Because the array goes to the base constructor
	 * as it is, reordering entries changes what it receives at each position.
	 */
	private static final Object[] PARAM_SOURCES = {0, ExceptionContext.class};
	public static final int EVENT_ID      = -2147478471;
	public static final int SUPPORT_ID    = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "Transaction Manager";
 
	public TranmgrTranCacheDumpFailed() {
		this(null, null, null);
	}
	 
	public TranmgrTranCacheDumpFailed(AContext[] context, 
	                                Object[] detail, byte[] rawData) {
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { 
			Warning.getInstance(),
			OperationalIssue.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);                            
	}
	 
	/**
	 * Callers that also hold raw data should use the full constructor, as this one always passes
	 * null for it.
	 */
	public TranmgrTranCacheDumpFailed(AContext[] context, Object[] detail) {
		this(context, detail, null);		
	}

	public TranmgrTranCacheDumpFailed(Object[] detail) {
		this(null, detail, null);		
	}
	
	public TranmgrTranCacheDumpFailed(Object[] detail, byte[] rawData) {
		this(null, detail, rawData);		
	}
	
	public TranmgrTranCacheDumpFailed(AContext[] context) {
		this(context, null, null);		
	}

	public TranmgrTranCacheDumpFailed(AContext[] context, byte[] rawData) {
		this(context, null, rawData);		
	}

	public TranmgrTranCacheDumpFailed(byte[] rawData) {
		this(null, null, rawData);		
	}

}
