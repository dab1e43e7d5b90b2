/*
 * Defines one event record type filed under a single Warning category. Every constructor delegates
 * to the three-argument form, which gives AEventRecord the fixed id, derived support id, interface
 * string and parameter sources. The caller's context, detail and data are passed along with them,
 * with null standing for any argument left out.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class DebugTraceEvent extends AEventRecord
{
	/**
	 * Handed unchanged to the superclass, holding Integer 0 then Integer 1.
	 */
	private final static Object[] PARAM_SOURCES = new Object[]
	                                                          {
		Integer.valueOf(0),
				Integer.valueOf(1)
	};
	
	public final static int EVENT_ID = 0x8000002b;
	public final static int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

	private final static int[] CLOSES = null;

	private final static int[] CLOSES_SUPPORT_IDS = null;

	private final static String SUPPORT_INTERFACE = "RealtimeSDK";

	

	public DebugTraceEvent ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}
	
	public DebugTraceEvent (AContext[] context, Object[] detail, byte[] data)
	{
		// The category array has one entry only, unlike the other event classes shown here, which
		// list two or three.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance () }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
	
	public DebugTraceEvent (AContext[] context, Object[] detail)
	{
		this (context, detail, null);
	}

	/**
	 * An untyped null is ambiguous between this and the other one-argument overloads, so callers
	 * must cast it to the intended array type.
	 */
	public DebugTraceEvent (Object[] detail)
	{
		this (null, detail, null);
	}
	
	public DebugTraceEvent (Object[] detail, byte[] data)
	{
		this (null, detail, data);
	}
	
	public DebugTraceEvent (AContext[] context)
	{
		this (context, null, null);
	}
	
	public DebugTraceEvent (AContext[] context, byte[] data)
	{
		this (context, null, data);
	}
	
	public DebugTraceEvent (byte[] data)
	{
		this (null, null, data);
	}
}
