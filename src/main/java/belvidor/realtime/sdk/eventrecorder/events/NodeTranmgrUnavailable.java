/*
 * Declares an event type whose records carry the categories Error, OperationalIssue and
 * LegacyEventLogEvent, and the parameter sources EntityContext followed by 0. Construction runs
 * one way: any overload forwards to the three-argument constructor. That constructor calls
 * AEventRecord with the class constants placed ahead of and between the caller's context, detail
 * and data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;

public class NodeTranmgrUnavailable extends AEventRecord
{
	private static final Object[] PARAM_SOURCES = {EntityContext.class, 0};
	public static final int EVENT_ID = 0xc0000203; 
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0xc0000203);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public NodeTranmgrUnavailable()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}
	
	public NodeTranmgrUnavailable(AContext[] context, Object[] detail, byte[] data)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
		{ 
		belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()
		} , context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}

	public NodeTranmgrUnavailable(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}
	public NodeTranmgrUnavailable(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}
	public NodeTranmgrUnavailable(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}
	/**
	 * Chosen over the Object[] overload when the argument's static type is AContext[], since array
	 * covariance makes this the more specific match. A bare null argument is ambiguous against the
	 * byte[] overload and will not compile.
	 */
	public NodeTranmgrUnavailable(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}
	public NodeTranmgrUnavailable(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}
	public NodeTranmgrUnavailable(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}
}
