/*
 * Describes an unexpected protected-bin condition as a Warning and OperationalIssue record under
 * the "RealtimeSDK" support interface. Unlike the process-log records, its two parameter sources
 * are the boxed integers 0 and 1 rather than context classes. The constructors default any absent
 * context, detail or data to null and converge on the three-argument constructor that calls
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class ProtectedBinUnexpected extends AEventRecord
{
	/**
	 * Array of contributing sources for each detail field
	 */
	private final static Object[] PARAM_SOURCES = new Object[] { 0, 1 };

	/**
	 * The event identifier: 0x80001441
	 */
	public final static int EVENT_ID = 0x80001441;
	/**
	 * Computed once from EVENT_ID by getLowWord during class initialisation; EVENT_ID's top bit is
	 * set, so it is a negative int.
	 */
	public final static int SUPPORT_ID = getLowWord(EVENT_ID);
	private final static int[] CLOSES = null;
	private final static int[] CLOSES_SUPPORT_IDS = null;

	/**
	 * Fixed in the class, unlike the Racal records, whose callers supply the interface name.
	 */
	private final static String SUPPORT_INTERFACE = "RealtimeSDK";

	public ProtectedBinUnexpected(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}

	public ProtectedBinUnexpected()
	{
		this((AContext[])null, (Object[])null, null /*data*/);
	}
	
	/**
	 * An argument typed AContext[] binds here rather than to the Object[] overload, since the more
	 * specific signature wins.
	 */
	public ProtectedBinUnexpected(AContext[] context)
	{
		this(context, (Object[])null, null /*data*/);
	}

	public ProtectedBinUnexpected(Object[] detail)
	{
		this((AContext[])null, detail, null /*data*/);
	}

	public ProtectedBinUnexpected(AContext[] context, Object[] detail)
	{
		this(context, detail, null /*data*/);
	}

	public ProtectedBinUnexpected(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}

	public ProtectedBinUnexpected(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}

	public ProtectedBinUnexpected(AContext[] context, Object[] detail, byte[] data)
	{
		// Warning precedes OperationalIssue in the category array, which is rebuilt for each
		// record.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
			  new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance() }, 
			  context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
}
