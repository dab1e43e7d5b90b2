/*
 * Represents a RealtimeSDK event classed as Warning and OperationalIssue, built through seven
 * overloads that all reach the three-argument constructor. That constructor forwards the event's
 * static settings and the caller's context, detail and raw data to AEventRecord. Changing what
 * this event reports therefore means editing only its constants and its category list.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * <code>TranmgrSinkNodeTrack1Required</code> event.
 *
 * <p><b>Responsible units:</b></p>
 * <ul>
 * <li>RealtimeSDK</li>
 * </ul>
 */
public class TranmgrSinkNodeTrack1Required extends AEventRecord {
	 
	private static final Object[] PARAM_SOURCES = {0};
	public static final int EVENT_ID      = -2147478465;
	public static final int SUPPORT_ID    = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
 
	public TranmgrSinkNodeTrack1Required() {
		this(null, null, null);
	}
	 
	public TranmgrSinkNodeTrack1Required(AContext[] context, 
	                                Object[] detail, byte[] rawData) {
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { 
			Warning.getInstance(),
			OperationalIssue.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);                            
	}
	 
	public TranmgrSinkNodeTrack1Required(AContext[] context, Object[] detail) {
		this(context, detail, null);		
	}

	/**
	 * Because three single-argument overloads take array types and none is most specific, a bare
	 * literal null does not compile; callers must cast it, for example (Object[]) null.
	 */
	public TranmgrSinkNodeTrack1Required(Object[] detail) {
		this(null, detail, null);		
	}
	
	public TranmgrSinkNodeTrack1Required(Object[] detail, byte[] rawData) {
		this(null, detail, rawData);		
	}
	
	public TranmgrSinkNodeTrack1Required(AContext[] context) {
		this(context, null, null);		
	}

	/**
	 * Likewise, new TranmgrSinkNodeTrack1Required(null, null) matches three two-argument overloads
	 * and is rejected as ambiguous, so one argument needs a cast.
	 */
	public TranmgrSinkNodeTrack1Required(AContext[] context, byte[] rawData) {
		this(context, null, rawData);		
	}

	public TranmgrSinkNodeTrack1Required(byte[] rawData) {
		this(null, null, rawData);		
	}

}
