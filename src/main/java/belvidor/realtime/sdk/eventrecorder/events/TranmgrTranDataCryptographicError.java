/*
 * Declares the Transaction Manager event in the Error, OperationalIssue and LegacyEventLogEvent
 * categories, with parameter sources of indices 0 and 1 followed by six context classes. Every
 * constructor funnels into the three-argument one. That constructor sends these static settings
 * and the caller's context, detail and raw data to AEventRecord, filling absent arguments with
 * null.
 */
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
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

/**
 * <code>TranmgrTranDataCryptographicError</code> event.
 *
 * <p><b>Responsible units:</b></p>
 * <ul>
 * <li>Transaction Manager</li>
 * </ul>
 */
public class TranmgrTranDataCryptographicError extends AEventRecord {
	 
	/**
	 * Eight entries in fixed order: two boxed integers, then the SourceNode, Acquirer,
	 * CardAcceptor, Terminal, Message and Exception context classes. The base constructor receives
	 * them by position, so inserting an entry shifts every later one.
	 */
	private static final Object[] PARAM_SOURCES = {0, 1, SourceNodeContext.class, AcquirerContext.class, 
						CardAcceptorContext.class, TerminalContext.class, MessageContext.class, ExceptionContext.class};
	public static final int EVENT_ID      = -1073736658;
	/**
	 * Obtained from AEventRecord.getLowWord at class initialization rather than written as a
	 * literal, so it is not usable where Java requires a constant expression.
	 */
	public static final int SUPPORT_ID    = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "Transaction Manager";
 
	public TranmgrTranDataCryptographicError() {
		this(null, null, null);
	}
	 
	public TranmgrTranDataCryptographicError(AContext[] context, 
	                                Object[] detail, byte[] rawData) {
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { 
			belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
			OperationalIssue.getInstance(),
			LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);                            
	}
	 
	public TranmgrTranDataCryptographicError(AContext[] context, Object[] detail) {
		this(context, detail, null);		
	}

	public TranmgrTranDataCryptographicError(Object[] detail) {
		this(null, detail, null);		
	}
	
	public TranmgrTranDataCryptographicError(Object[] detail, byte[] rawData) {
		this(null, detail, rawData);		
	}
	
	public TranmgrTranDataCryptographicError(AContext[] context) {
		this(context, null, null);		
	}

	public TranmgrTranDataCryptographicError(AContext[] context, byte[] rawData) {
		this(context, null, rawData);		
	}

	/**
	 * Only raw data is kept on this path; context and detail reach the base class as null.
	 */
	public TranmgrTranDataCryptographicError(byte[] rawData) {
		this(null, null, rawData);		
	}

}
