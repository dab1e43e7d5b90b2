/*
 * Describes an error event whose parameter sources are TerminalIdContext followed by
 * EndpointContext, and whose categories are Error, OperationalIssue and LegacyEventLogEvent.
 * Callers pick a constructor by which inputs they have. Each one chains to the three-argument
 * constructor, which forwards the caller's values and the class constants to AEventRecord
 * unchanged.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;

public class NodeUnknownPosEntityFromPos extends AEventRecord
{
	private static final Object[] PARAM_SOURCES = {TerminalIdContext.class, EndpointContext.class};
	public static final int EVENT_ID = 0xc0000204; 
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0xc0000204);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	/**
	 * Gives a record with no context, detail or data; the casts on the nulls label which slot each
	 * fills, as the three-argument constructor is the only one of that arity.
	 */
	public NodeUnknownPosEntityFromPos()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}
	
	/**
	 * The context, detail and data arrays are passed through here without null checks or copies,
	 * so any validation happens, if at all, in AEventRecord.
	 */
	public NodeUnknownPosEntityFromPos(AContext[] context, Object[] detail, byte[] data)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
		{ 
		belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()
		} , context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}

	public NodeUnknownPosEntityFromPos(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}
	public NodeUnknownPosEntityFromPos(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}
	public NodeUnknownPosEntityFromPos(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}
	public NodeUnknownPosEntityFromPos(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}
	public NodeUnknownPosEntityFromPos(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}
	public NodeUnknownPosEntityFromPos(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}
}
