/*
 * Declares an event record type with no parameter sources, defined by static constants for its
 * identifier, support interface and two categories. The three-argument constructor forwards these
 * constants to the AEventRecord base constructor, along with the caller's context, detail and data
 * arrays. The remaining seven constructors all delegate to it, filling omitted arguments with
 * null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class BinaryEventDataInTheClearPCIWarning extends AEventRecord
{

	/**
	 * Null, not an empty array, so super receives null for the parameter sources whatever detail
	 * the caller passes.
	 */
	private static final Object[] PARAM_SOURCES = null;
	public  static final int      EVENT_ID      = 0x8000002c;
	public  static final int      SUPPORT_ID    = AEventRecord.getLowWord (EVENT_ID);
	private static final int []   CLOSES        = null;
	private static final int []   CLOSES_SUPPORT_IDS = null;
	private static final String   SUPPORT_INTERFACE = "RealtimeSDK";

	/**
	 * Produces a record with null context, detail and data; only the static constants and
	 * categories reach super.
	 */
	public BinaryEventDataInTheClearPCIWarning ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public BinaryEventDataInTheClearPCIWarning (AContext[] context, Object[] detail, byte[] data)
	{
		// The two categories are fetched through getInstance and placed in a new array each time
		// an instance is built.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
		       new ACategory[] { Warning          .getInstance (),
		                         OperationalIssue.getInstance () },
		       context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
		       data);
	}

	public BinaryEventDataInTheClearPCIWarning (AContext[] context, Object[] detail)
	{
		this (context, detail, (byte[]) null);
	}

	public BinaryEventDataInTheClearPCIWarning (Object[] detail)
	{
		this ((AContext[]) null, detail, (byte[]) null);
	}

	public BinaryEventDataInTheClearPCIWarning (Object[] detail, byte[] data)
	{
		this ((AContext[]) null, detail, data);
	}

	public BinaryEventDataInTheClearPCIWarning (AContext[] context)
	{
		this (context, (Object[]) null, (byte[]) null);
	}

	public BinaryEventDataInTheClearPCIWarning (AContext[] context, byte[] data)
	{
		this (context, (Object[]) null, data);
	}

	public BinaryEventDataInTheClearPCIWarning (byte[] data)
	{
		this ((AContext[]) null, (Object[]) null, data);
	}

}
