/*
 * Records a Transaction Manager event filed under Error and LegacyEventLogEvent, whose parameter
 * sources pair a SinkNodeContext class with an index. The three-argument form is the single path
 * into AEventRecord. The six convenience overloads and the no-argument one only choose which of
 * context, detail and raw data become null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;

/**
 * <code>TranmgrSinkSwitchkeyInvalid</code> event.
 *
 * <p><b>Responsible units:</b></p>
 * <ul>
 * <li>Transaction Manager</li>
 * </ul>
 */
public class TranmgrSinkSwitchkeyInvalid extends AEventRecord {
	 
	/**
	 * Order matters: the SinkNodeContext class token comes first and the boxed Integer 0 second,
	 * and the same array object is passed to the base constructor on every construction.
	 */
	private static final Object[] PARAM_SOURCES = {SinkNodeContext.class, 0};
	public static final int EVENT_ID      = -1073736764;
	public static final int SUPPORT_ID    = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "Transaction Manager";
 
	public TranmgrSinkSwitchkeyInvalid() {
		this(null, null, null);
	}
	 
	public TranmgrSinkSwitchkeyInvalid(AContext[] context, 
	                                Object[] detail, byte[] rawData) {
		// Error carries its package because, with no import for it, the simple name would mean
		// java.lang.Error.
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { 
			belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
			LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);                            
	}
	 
	public TranmgrSinkSwitchkeyInvalid(AContext[] context, Object[] detail) {
		this(context, detail, null);		
	}

	public TranmgrSinkSwitchkeyInvalid(Object[] detail) {
		this(null, detail, null);		
	}
	
	public TranmgrSinkSwitchkeyInvalid(Object[] detail, byte[] rawData) {
		this(null, detail, rawData);		
	}
	
	public TranmgrSinkSwitchkeyInvalid(AContext[] context) {
		this(context, null, null);		
	}

	public TranmgrSinkSwitchkeyInvalid(AContext[] context, byte[] rawData) {
		this(context, null, rawData);		
	}

	public TranmgrSinkSwitchkeyInvalid(byte[] rawData) {
		this(null, null, rawData);		
	}

}
