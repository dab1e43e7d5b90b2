/*
 * Declares a RealtimeSDK-unit event record tagged with the Warning and OperationalIssue
 * categories. The full constructor passes the class's static identifier, unit name, support id,
 * parameter sources and null closing lists to AEventRecord. Each other constructor fills the
 * arguments it lacks with null before delegating there.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * <code>TranmgrSinkNodeOriginalTrack2Required</code> event.
 *
 * <p><b>Responsible units:</b></p>
 * <ul>
 * <li>RealtimeSDK</li>
 * </ul>
 */
public class TranmgrSinkNodeOriginalTrack2Required extends AEventRecord {
	 
	private static final Object[] PARAM_SOURCES = {0};
	/**
	 * Being a compile-time constant, this value is copied into any class that references it, so
	 * those classes must be recompiled after a change.
	 */
	public static final int EVENT_ID      = -2147478497;
	/**
	 * Computed by AEventRecord.getLowWord during class initialization, so it is not a constant
	 * expression and cannot appear as a switch case label.
	 */
	public static final int SUPPORT_ID    = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
 
	public TranmgrSinkNodeOriginalTrack2Required() {
		this(null, null, null);
	}
	 
	public TranmgrSinkNodeOriginalTrack2Required(AContext[] context, 
	                                Object[] detail, byte[] rawData) {
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { 
			Warning.getInstance(),
			OperationalIssue.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);                            
	}
	 
	public TranmgrSinkNodeOriginalTrack2Required(AContext[] context, Object[] detail) {
		this(context, detail, null);		
	}

	public TranmgrSinkNodeOriginalTrack2Required(Object[] detail) {
		this(null, detail, null);		
	}
	
	public TranmgrSinkNodeOriginalTrack2Required(Object[] detail, byte[] rawData) {
		this(null, detail, rawData);		
	}
	
	public TranmgrSinkNodeOriginalTrack2Required(AContext[] context) {
		this(context, null, null);		
	}

	public TranmgrSinkNodeOriginalTrack2Required(AContext[] context, byte[] rawData) {
		this(context, null, rawData);		
	}

	public TranmgrSinkNodeOriginalTrack2Required(byte[] rawData) {
		this(null, null, rawData);		
	}

}
