/*
 * Declares a Transaction Manager event that carries seven categories at once, from Warning and
 * ConfigurationError through the decline, software, operational and legacy-log ones. Its only
 * parameter source is the SourceNodeContext class, with no integer entry. All constructors end in
 * the three-argument form, which forwards the static settings plus the caller's context, detail
 * and raw data to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.AlertUserOfDecline;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;

/**
 * <code>TranmgrSourceNodeKwpNotConfigured</code> event.
 *
 * <p><b>Responsible units:</b></p>
 * <ul>
 * <li>Transaction Manager</li>
 * </ul>
 */
public class TranmgrSourceNodeKwpNotConfigured extends AEventRecord {
	 
	/**
	 * A one-element array holding only a class token; the same array object is reused by every
	 * instance.
	 */
	private static final Object[] PARAM_SOURCES = {SourceNodeContext.class};
	public static final int EVENT_ID      = -2147478557;
	public static final int SUPPORT_ID    = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "Transaction Manager";
 
	public TranmgrSourceNodeKwpNotConfigured() {
		this(null, null, null);
	}
	 
	public TranmgrSourceNodeKwpNotConfigured(AContext[] context, 
	                                Object[] detail, byte[] rawData) {
		// The categories go to the base constructor in this fixed order, in an array built fresh
		// for each event. Adding or removing one here changes the list every instance hands to the
		// base class.
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { 
			Warning.getInstance(),
			ConfigurationError.getInstance(),
			AlertUserOfDecline.getInstance(),
			Declined.getInstance(),
			SoftwareError.getInstance(),
			OperationalIssue.getInstance(),
			LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);                            
	}
	 
	public TranmgrSourceNodeKwpNotConfigured(AContext[] context, Object[] detail) {
		this(context, detail, null);		
	}

	/**
	 * Passing a plain null here is ambiguous among the three single-array overloads and will not
	 * compile without a cast.
	 */
	public TranmgrSourceNodeKwpNotConfigured(Object[] detail) {
		this(null, detail, null);		
	}
	
	public TranmgrSourceNodeKwpNotConfigured(Object[] detail, byte[] rawData) {
		this(null, detail, rawData);		
	}
	
	public TranmgrSourceNodeKwpNotConfigured(AContext[] context) {
		this(context, null, null);		
	}

	public TranmgrSourceNodeKwpNotConfigured(AContext[] context, byte[] rawData) {
		this(context, null, rawData);		
	}

	public TranmgrSourceNodeKwpNotConfigured(byte[] rawData) {
		this(null, null, rawData);		
	}

}
