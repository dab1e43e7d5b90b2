/*
 * Declares an event record type by fixing its identifier, support interface, categories and a
 * one-entry parameter-source array as static constants. These are passed to the AEventRecord base
 * constructor along with the caller's context, detail and data. Each convenience constructor
 * replaces the arguments it omits with null and delegates to the three-argument constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class AuditTrailDeactivated extends AEventRecord
{

	private static final Object[] PARAM_SOURCES = { 0 };
	public  static final int      EVENT_ID      = 0xc0000030;
	public  static final int      SUPPORT_ID    = AEventRecord.getLowWord (EVENT_ID);
	private static final int []   CLOSES        = null;
	private static final int []   CLOSES_SUPPORT_IDS = null;
	private static final String   SUPPORT_INTERFACE = "RealtimeSDK";

	public AuditTrailDeactivated ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public AuditTrailDeactivated (AContext[] context, Object[] detail, byte[] data)
	{
		// Error is written fully qualified because, without an import, the simple name Error
		// resolves to java.lang.Error, which is implicitly imported and is not an ACategory.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
		       new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance (),
		                         OperationalIssue.getInstance () },
		       context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
		       data);
	}

	public AuditTrailDeactivated (AContext[] context, Object[] detail)
	{
		this (context, detail, (byte[]) null);
	}

	/**
	 * A bare null cannot reach this constructor: the (AContext[]), (Object[]) and (byte[])
	 * overloads all accept null, so such a call is ambiguous until the caller casts the null.
	 */
	public AuditTrailDeactivated (Object[] detail)
	{
		this ((AContext[]) null, detail, (byte[]) null);
	}

	public AuditTrailDeactivated (Object[] detail, byte[] data)
	{
		this ((AContext[]) null, detail, data);
	}

	public AuditTrailDeactivated (AContext[] context)
	{
		this (context, (Object[]) null, (byte[]) null);
	}

	public AuditTrailDeactivated (AContext[] context, byte[] data)
	{
		this (context, (Object[]) null, data);
	}

	public AuditTrailDeactivated (byte[] data)
	{
		this ((AContext[]) null, (Object[]) null, data);
	}

	// The 0th parameter is the name of the audit trail.

}
