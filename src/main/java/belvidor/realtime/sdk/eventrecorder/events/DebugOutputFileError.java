/*
 * Defines one event record type whose constructors all delegate to the three-argument form. That
 * form alone calls AEventRecord with this class's fixed id, derived support id, interface string,
 * Warning and OperationalIssue categories and parameter sources. The caller's context, detail and
 * byte data, or null for any omitted argument, go along with them.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class DebugOutputFileError extends AEventRecord
{
	/**
	 * Passed as is to the superclass. It mixes Integer values with a class object, and its order
	 * is kept exactly as written here.
	 */
	private final static Object[] PARAM_SOURCES = new Object[]
	                                                          {
		Integer.valueOf(0),
				Integer.valueOf(1),
				ExceptionContext.class
	};
	
	public final static int EVENT_ID = 0x80000029;
	/**
	 * Derived from EVENT_ID through AEventRecord.getLowWord when the class loads.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

	private final static int[] CLOSES = null;

	private final static int[] CLOSES_SUPPORT_IDS = null;

	private final static String SUPPORT_INTERFACE = "RealtimeSDK";

	

	public DebugOutputFileError ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}
	
	public DebugOutputFileError (AContext[] context, Object[] detail, byte[] data)
	{
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance (), OperationalIssue.getInstance () }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
	
	/**
	 * A call whose second argument is an untyped null matches this and the AContext[], byte[]
	 * overload ambiguously, so that argument needs a cast.
	 */
	public DebugOutputFileError (AContext[] context, Object[] detail)
	{
		this (context, detail, null);
	}

	public DebugOutputFileError (Object[] detail)
	{
		this (null, detail, null);
	}
	
	public DebugOutputFileError (Object[] detail, byte[] data)
	{
		this (null, detail, data);
	}
	
	public DebugOutputFileError (AContext[] context)
	{
		this (context, null, null);
	}
	
	public DebugOutputFileError (AContext[] context, byte[] data)
	{
		this (context, null, data);
	}
	
	public DebugOutputFileError (byte[] data)
	{
		this (null, null, data);
	}
}
