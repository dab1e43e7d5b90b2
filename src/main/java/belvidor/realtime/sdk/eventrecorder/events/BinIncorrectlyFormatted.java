/*
 * Declares an event record type whose constants fix its identifier, support interface, two
 * categories and a two-entry parameter-source array. The array pairs a detail index with an
 * exception context class. The caller's context, detail and data arrays travel with these
 * constants to the AEventRecord base constructor. All shorter constructors reach super only
 * through the three-argument constructor, passing null for any missing argument.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class BinIncorrectlyFormatted extends AEventRecord
{

	/**
	 * Index 0 comes first and the ExceptionContext class second; the literal 0 is autoboxed to
	 * Integer.
	 */
	private static final Object[] PARAM_SOURCES = { 0, ExceptionContext.class };
	public  static final int      EVENT_ID      = 0xc0001444;
	public  static final int      SUPPORT_ID    = AEventRecord.getLowWord (EVENT_ID);
	private static final int []   CLOSES        = null;
	private static final int []   CLOSES_SUPPORT_IDS = null;
	private static final String   SUPPORT_INTERFACE = "RealtimeSDK";

	public BinIncorrectlyFormatted ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public BinIncorrectlyFormatted (AContext[] context, Object[] detail, byte[] data)
	{
		// Error needs its full package name, since the simple name would otherwise mean
		// java.lang.Error from the implicit java.lang import.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
		       new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance (),
		                         OperationalIssue.getInstance () },
		       context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
		       data);
	}

	public BinIncorrectlyFormatted (AContext[] context, Object[] detail)
	{
		this (context, detail, (byte[]) null);
	}

	public BinIncorrectlyFormatted (Object[] detail)
	{
		this ((AContext[]) null, detail, (byte[]) null);
	}

	/**
	 * Skips context: detail and data pass through, and context becomes null.
	 */
	public BinIncorrectlyFormatted (Object[] detail, byte[] data)
	{
		this ((AContext[]) null, detail, data);
	}

	public BinIncorrectlyFormatted (AContext[] context)
	{
		this (context, (Object[]) null, (byte[]) null);
	}

	public BinIncorrectlyFormatted (AContext[] context, byte[] data)
	{
		this (context, (Object[]) null, data);
	}

	public BinIncorrectlyFormatted (byte[] data)
	{
		this ((AContext[]) null, (Object[]) null, data);
	}

	// The 0th parameter is the bin id assigned to the bin.

}
