/*
 * Declares an event record type that carries no parameter sources. Its identifier, support
 * interface and two categories are fixed as static constants and handed to the AEventRecord base
 * constructor together with any context, detail and data the caller supplies. The seven shorter
 * constructors supply null for the missing arguments and delegate to the three-argument one.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class AuditTrailInactive extends AEventRecord
{

	/**
	 * Left null instead of an array, so super receives null for the sources even when a caller
	 * passes a detail array.
	 */
	private static final Object[] PARAM_SOURCES = null;
	public  static final int      EVENT_ID      = 0x80000027;
	public  static final int      SUPPORT_ID    = AEventRecord.getLowWord (EVENT_ID);
	private static final int []   CLOSES        = null;
	private static final int []   CLOSES_SUPPORT_IDS = null;
	private static final String   SUPPORT_INTERFACE = "RealtimeSDK";

	public AuditTrailInactive ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public AuditTrailInactive (AContext[] context, Object[] detail, byte[] data)
	{
		// Warning comes first and OperationalIssue second; the array is rebuilt on every
		// construction.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
		       new ACategory[] { Warning          .getInstance (),
		                         OperationalIssue.getInstance () },
		       context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
		       data);
	}

	public AuditTrailInactive (AContext[] context, Object[] detail)
	{
		this (context, detail, (byte[]) null);
	}

	public AuditTrailInactive (Object[] detail)
	{
		this ((AContext[]) null, detail, (byte[]) null);
	}

	public AuditTrailInactive (Object[] detail, byte[] data)
	{
		this ((AContext[]) null, detail, data);
	}

	public AuditTrailInactive (AContext[] context)
	{
		this (context, (Object[]) null, (byte[]) null);
	}

	/**
	 * Passes context and data through while forcing detail to null.
	 */
	public AuditTrailInactive (AContext[] context, byte[] data)
	{
		this (context, (Object[]) null, data);
	}

	public AuditTrailInactive (byte[] data)
	{
		this ((AContext[]) null, (Object[]) null, data);
	}

}
