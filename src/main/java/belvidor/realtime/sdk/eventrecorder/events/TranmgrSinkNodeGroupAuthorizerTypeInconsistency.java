/*
 * Describes one Transaction Manager event as an AEventRecord subclass carrying the Error and
 * ConfigurationError categories. Every constructor ends in the three-argument form. That form
 * hands the fixed identifier, unit name, derived support id and category list to the base
 * constructor, together with the caller's context, detail and raw data, using null for whatever a
 * shorter overload leaves out. All fields are static constants, so instances hold no state beyond
 * what the base class keeps.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

/**
 * <code>TranmgrSinkNodeGroupAuthorizerTypeInconsistency</code> event.
 *
 * <p><b>Responsible units:</b></p>
 * <ul>
 * <li>Transaction Manager</li>
 * </ul>
 */
public class TranmgrSinkNodeGroupAuthorizerTypeInconsistency extends AEventRecord {
	 
	/**
	 * The 0 is autoboxed to an Integer, and this one array object is shared by every instance of
	 * the class.
	 */
	private static final Object[] PARAM_SOURCES = {0};
	public static final int EVENT_ID      = -1073736632;
	public static final int SUPPORT_ID    = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "Transaction Manager";
 
	public TranmgrSinkNodeGroupAuthorizerTypeInconsistency() {
		this(null, null, null);
	}
	 
	public TranmgrSinkNodeGroupAuthorizerTypeInconsistency(AContext[] context, 
	                                Object[] detail, byte[] rawData) {
		// A new category array is allocated on each construction. Error is spelled out in full
		// because, with no import for it, the unqualified name would resolve to java.lang.Error.
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { 
			belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
			ConfigurationError.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);                            
	}
	 
	public TranmgrSinkNodeGroupAuthorizerTypeInconsistency(AContext[] context, Object[] detail) {
		this(context, detail, null);		
	}

	public TranmgrSinkNodeGroupAuthorizerTypeInconsistency(Object[] detail) {
		this(null, detail, null);		
	}
	
	public TranmgrSinkNodeGroupAuthorizerTypeInconsistency(Object[] detail, byte[] rawData) {
		this(null, detail, rawData);		
	}
	
	public TranmgrSinkNodeGroupAuthorizerTypeInconsistency(AContext[] context) {
		this(context, null, null);		
	}

	public TranmgrSinkNodeGroupAuthorizerTypeInconsistency(AContext[] context, byte[] rawData) {
		this(context, null, rawData);		
	}

	public TranmgrSinkNodeGroupAuthorizerTypeInconsistency(byte[] rawData) {
		this(null, null, rawData);		
	}

}
