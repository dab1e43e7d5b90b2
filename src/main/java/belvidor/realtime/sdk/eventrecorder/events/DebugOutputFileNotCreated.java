/*
 * Defines an event record type whose constructors all end in the three-argument form. That form
 * hands AEventRecord the fixed id, derived support id, interface string and Warning and
 * OperationalIssue categories. It also passes a two-entry parameter source list along with the
 * caller's context, detail and data, using null for anything not supplied.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class DebugOutputFileNotCreated extends AEventRecord
{
	/**
	 * Holds Integer 0 followed by ExceptionContext.class, and the superclass receives it in this
	 * order on each construction.
	 */
	private final static Object[] PARAM_SOURCES = new Object[]
	{
		Integer.valueOf(0),
				ExceptionContext.class
	};
	
	public final static int EVENT_ID = 0x8000026e;
	/**
	 * Fixed when the class loads, from EVENT_ID via AEventRecord.getLowWord.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

	private final static int[] CLOSES = null;

	private final static int[] CLOSES_SUPPORT_IDS = null;

	private final static String SUPPORT_INTERFACE = "RealtimeSDK";

	

	public DebugOutputFileNotCreated ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}
	
	public DebugOutputFileNotCreated (AContext[] context, Object[] detail, byte[] data)
	{
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance (), OperationalIssue.getInstance () }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
	
	public DebugOutputFileNotCreated (AContext[] context, Object[] detail)
	{
		this (context, detail, null);
	}

	public DebugOutputFileNotCreated (Object[] detail)
	{
		this (null, detail, null);
	}
	
	public DebugOutputFileNotCreated (Object[] detail, byte[] data)
	{
		this (null, detail, data);
	}
	
	public DebugOutputFileNotCreated (AContext[] context)
	{
		this (context, null, null);
	}
	
	public DebugOutputFileNotCreated (AContext[] context, byte[] data)
	{
		this (context, null, data);
	}
	
	public DebugOutputFileNotCreated (byte[] data)
	{
		this (null, null, data);
	}
}
