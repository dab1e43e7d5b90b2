/*
 * Declares an event record type whose identifier, support interface, two categories and two-index
 * parameter-source array are static constants. The three-argument constructor hands these, with
 * the caller's context, detail and data arrays, to the AEventRecord base constructor. The other
 * seven constructors route through it, substituting null for each argument they do not take.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class BinNotProtected extends AEventRecord
{

	/**
	 * Two autoboxed Integer entries, 0 and 1, matching the two detail parameters described at the
	 * end of the class.
	 */
	private static final Object[] PARAM_SOURCES = {  0,  1 };
	public  static final int      EVENT_ID      = 0x80001442;
	public  static final int      SUPPORT_ID    = AEventRecord.getLowWord (EVENT_ID);
	private static final int []   CLOSES        = null;
	private static final int []   CLOSES_SUPPORT_IDS = null;
	private static final String   SUPPORT_INTERFACE = "RealtimeSDK";

	public BinNotProtected ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public BinNotProtected (AContext[] context, Object[] detail, byte[] data)
	{
		// A fresh array of the two category instances is created per construction, Warning before
		// OperationalIssue.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
		       new ACategory[] { Warning          .getInstance (),
		                         OperationalIssue.getInstance () },
		       context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
		       data);
	}

	public BinNotProtected (AContext[] context, Object[] detail)
	{
		this (context, detail, (byte[]) null);
	}

	public BinNotProtected (Object[] detail)
	{
		this ((AContext[]) null, detail, (byte[]) null);
	}

	public BinNotProtected (Object[] detail, byte[] data)
	{
		this ((AContext[]) null, detail, data);
	}

	public BinNotProtected (AContext[] context)
	{
		this (context, (Object[]) null, (byte[]) null);
	}

	/**
	 * Context and data are forwarded; the detail array is set to null.
	 */
	public BinNotProtected (AContext[] context, byte[] data)
	{
		this (context, (Object[]) null, data);
	}

	public BinNotProtected (byte[] data)
	{
		this ((AContext[]) null, (Object[]) null, data);
	}

	// The 0th parameter is the bin ID assigned to the bin.
	// The 1st parameter is a String describing the reason for rejection.

}
