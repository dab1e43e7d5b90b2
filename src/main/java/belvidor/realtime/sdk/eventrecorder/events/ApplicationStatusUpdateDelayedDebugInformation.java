package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;

/**
 * Event record with five positional detail parameters, described at the end of the class.
 */
public class ApplicationStatusUpdateDelayedDebugInformation extends AEventRecord
{

	/**
	 * Each entry names the index into the detail array that supplies the matching parameter, so
	 * indices 0 to 4 take detail[0] to detail[4] in order.
	 */
	private static final Object[] PARAM_SOURCES = {  0,  1,  2,  3,  4};
	public  static final int      EVENT_ID      = 0x40000264;
	/**
	 * Derived from EVENT_ID through getLowWord; for 0x40000264 the low 16 bits are 0x0264.
	 */
	public  static final int      SUPPORT_ID    = AEventRecord.getLowWord (EVENT_ID);
	/**
	 * Null here and in CLOSES_SUPPORT_IDS means this event is not declared to close any other
	 * event.
	 */
	private static final int []   CLOSES        = null;
	private static final int []   CLOSES_SUPPORT_IDS = null;
	private static final String   SUPPORT_INTERFACE = "RealtimeSDK";

	/**
	 * Every constructor funnels into the three-argument form, passing null for whatever the caller
	 * omits.
	 */
	public ApplicationStatusUpdateDelayedDebugInformation ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public ApplicationStatusUpdateDelayedDebugInformation (AContext[] context, Object[] detail, byte[] data)
	{
		// Category order is kept as given: Informational first, then SystemicAlert.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
		       new ACategory[] { Informational   .getInstance (),
		                         SystemicAlert.getInstance () },
		       context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
		       data);
	}

	public ApplicationStatusUpdateDelayedDebugInformation (AContext[] context, Object[] detail)
	{
		this (context, detail, (byte[]) null);
	}

	public ApplicationStatusUpdateDelayedDebugInformation (Object[] detail)
	{
		this ((AContext[]) null, detail, (byte[]) null);
	}

	public ApplicationStatusUpdateDelayedDebugInformation (Object[] detail, byte[] data)
	{
		this ((AContext[]) null, detail, data);
	}

	public ApplicationStatusUpdateDelayedDebugInformation (AContext[] context)
	{
		this (context, (Object[]) null, (byte[]) null);
	}

	public ApplicationStatusUpdateDelayedDebugInformation (AContext[] context, byte[] data)
	{
		this (context, (Object[]) null, data);
	}

	public ApplicationStatusUpdateDelayedDebugInformation (byte[] data)
	{
		this ((AContext[]) null, (Object[]) null, data);
	}

	// The 0th parameter is a String that describes the status update.
	// The 1st parameter is a String that describes who the status update was from.
	// The 2nd parameter is a String identifying the server that reported the status.
	// The 3rd parameter is a java.util.Date giving the date and time when 
	//          the status update was received (in UTC).
	// The 4th parameter is a String of the property trigger.

}
