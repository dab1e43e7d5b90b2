/*
 * Builds one event record type. Each of its constructors fills any omitted context, detail or data
 * argument with null and reaches the three-argument form. That form passes AEventRecord the fixed
 * id, derived support id, interface string, Warning and OperationalIssue categories and parameter
 * sources.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class DebugOutputFileErrorNoCause extends AEventRecord
{
	/**
	 * Lists only the Integer values 0 and 1, with no ExceptionContext.class entry as
	 * DebugOutputFileError has; it goes unchanged to the superclass.
	 */
	private final static Object[] PARAM_SOURCES = new Object[]
	                                                          {
		Integer.valueOf(0),
				Integer.valueOf(1)
	};
	
	public final static int EVENT_ID = 0x8000002a;
	public final static int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

	/**
	 * Null is passed straight through to AEventRecord, and no constructor here offers a way to set
	 * it.
	 */
	private final static int[] CLOSES = null;

	private final static int[] CLOSES_SUPPORT_IDS = null;

	private final static String SUPPORT_INTERFACE = "RealtimeSDK";

	

	public DebugOutputFileErrorNoCause ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}
	
	public DebugOutputFileErrorNoCause (AContext[] context, Object[] detail, byte[] data)
	{
		// The only place this class calls the superclass. The other constructors reach it through
		// this(...), so a change to categories or ids belongs here alone.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance (), OperationalIssue.getInstance () }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
	
	public DebugOutputFileErrorNoCause (AContext[] context, Object[] detail)
	{
		this (context, detail, null);
	}

	public DebugOutputFileErrorNoCause (Object[] detail)
	{
		this (null, detail, null);
	}
	
	public DebugOutputFileErrorNoCause (Object[] detail, byte[] data)
	{
		this (null, detail, data);
	}
	
	public DebugOutputFileErrorNoCause (AContext[] context)
	{
		this (context, null, null);
	}
	
	public DebugOutputFileErrorNoCause (AContext[] context, byte[] data)
	{
		this (context, null, data);
	}
	
	public DebugOutputFileErrorNoCause (byte[] data)
	{
		this (null, null, data);
	}
}
