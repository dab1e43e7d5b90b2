/*
 * Declares an event record type whose identifier, categories and single parameter source are fixed
 * as static constants and passed, with caller-supplied context, detail and data arrays, to the
 * AEventRecord base constructor. Every shorter constructor substitutes null for the arguments it
 * lacks and delegates to the three-argument form.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class AuditTrailActivated extends AEventRecord
{

	/**
	 * One entry only, the autoboxed Integer 0, which lines up with the single detail parameter
	 * described at the end of the class.
	 */
	private static final Object[] PARAM_SOURCES = { 0 };
	public  static final int      EVENT_ID      = 0x4000002f;
	/**
	 * The value is derived from EVENT_ID when the class initialises, so changing EVENT_ID alone
	 * keeps the two consistent.
	 */
	public  static final int      SUPPORT_ID    = AEventRecord.getLowWord (EVENT_ID);
	private static final int []   CLOSES        = null;
	private static final int []   CLOSES_SUPPORT_IDS = null;
	private static final String   SUPPORT_INTERFACE = "RealtimeSDK";

	public AuditTrailActivated ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public AuditTrailActivated (AContext[] context, Object[] detail, byte[] data)
	{
		// The categories are looked up through getInstance on each construction, then wrapped in a
		// fresh two-element array.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
		       new ACategory[] { Informational  .getInstance (),
		                         OperationalIssue.getInstance () },
		       context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
		       data);
	}

	public AuditTrailActivated (AContext[] context, Object[] detail)
	{
		this (context, detail, (byte[]) null);
	}

	/**
	 * An AContext[] argument does not land here: AContext[] is a subtype of Object[], so the
	 * AContext[] overload is the more specific match and wins.
	 */
	public AuditTrailActivated (Object[] detail)
	{
		this ((AContext[]) null, detail, (byte[]) null);
	}

	public AuditTrailActivated (Object[] detail, byte[] data)
	{
		this ((AContext[]) null, detail, data);
	}

	public AuditTrailActivated (AContext[] context)
	{
		this (context, (Object[]) null, (byte[]) null);
	}

	public AuditTrailActivated (AContext[] context, byte[] data)
	{
		this (context, (Object[]) null, data);
	}

	public AuditTrailActivated (byte[] data)
	{
		this ((AContext[]) null, (Object[]) null, data);
	}

	// The 0th parameter is the name of the audit trail.

}
