/*
 * Declares an event record type whose constants give its identifier, support interface, two
 * categories and a parameter-source layout. The layout mixes a context class with a detail index.
 * The three-argument constructor forwards these constants, plus the caller's context, detail and
 * data, to the AEventRecord base constructor. The other seven constructors fill each missing
 * argument with null and delegate there.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class AuditingOfDatabaseAdministratorsDisabled extends AEventRecord
{

	/**
	 * The first entry is a Class object, ApplicationContext, and the second is the Integer 0,
	 * autoboxed because the array is declared Object[]; the order is kept as written when passed
	 * to super.
	 */
	private static final Object[] PARAM_SOURCES = { ApplicationContext.class, 0 };
	public  static final int      EVENT_ID      = 0x80000035;
	public  static final int      SUPPORT_ID    = AEventRecord.getLowWord (EVENT_ID);
	private static final int []   CLOSES        = null;
	private static final int []   CLOSES_SUPPORT_IDS = null;
	private static final String   SUPPORT_INTERFACE = "RealtimeSDK";

	public AuditingOfDatabaseAdministratorsDisabled ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public AuditingOfDatabaseAdministratorsDisabled (AContext[] context, Object[] detail, byte[] data)
	{
		// Each construction calls getInstance on both category classes and places the results in a
		// new array.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
		       new ACategory[] { Warning          .getInstance (),
		                         OperationalIssue.getInstance () },
		       context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
		       data);
	}

	public AuditingOfDatabaseAdministratorsDisabled (AContext[] context, Object[] detail)
	{
		this (context, detail, (byte[]) null);
	}

	/**
	 * Only a detail array is given; context and data both become null.
	 */
	public AuditingOfDatabaseAdministratorsDisabled (Object[] detail)
	{
		this ((AContext[]) null, detail, (byte[]) null);
	}

	public AuditingOfDatabaseAdministratorsDisabled (Object[] detail, byte[] data)
	{
		this ((AContext[]) null, detail, data);
	}

	public AuditingOfDatabaseAdministratorsDisabled (AContext[] context)
	{
		this (context, (Object[]) null, (byte[]) null);
	}

	public AuditingOfDatabaseAdministratorsDisabled (AContext[] context, byte[] data)
	{
		this (context, (Object[]) null, data);
	}

	/**
	 * Context and detail are null here, so only the byte payload reaches the base record.
	 */
	public AuditingOfDatabaseAdministratorsDisabled (byte[] data)
	{
		this ((AContext[]) null, (Object[]) null, data);
	}

	// The 0th parameter is a String containing the reason why this event is being reported.

}
