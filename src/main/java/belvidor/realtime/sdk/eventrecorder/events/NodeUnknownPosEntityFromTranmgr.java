/*
 * Defines an error event with the categories Error, OperationalIssue and LegacyEventLogEvent that
 * lists TerminalIdContext as its only parameter source. The class declares no instance fields, and
 * its constructors merely route optional context, detail and data into the single call to the
 * AEventRecord constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;

public class NodeUnknownPosEntityFromTranmgr extends AEventRecord
{
	private static final Object[] PARAM_SOURCES = {TerminalIdContext.class};
	/**
	 * Public and static, so it can be read without building an instance; SUPPORT_ID is derived
	 * from the same literal.
	 */
	public static final int EVENT_ID = 0xc0000205; 
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0xc0000205);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public NodeUnknownPosEntityFromTranmgr()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}
	
	public NodeUnknownPosEntityFromTranmgr(AContext[] context, Object[] detail, byte[] data)
	{
		// The three categories are fetched through getInstance on each construction and packed
		// into a fresh array in the order Error, OperationalIssue, LegacyEventLogEvent.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
		{ 
		belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()
		} , context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}

	public NodeUnknownPosEntityFromTranmgr(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}
	public NodeUnknownPosEntityFromTranmgr(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}
	public NodeUnknownPosEntityFromTranmgr(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}
	public NodeUnknownPosEntityFromTranmgr(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}
	public NodeUnknownPosEntityFromTranmgr(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}
	public NodeUnknownPosEntityFromTranmgr(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}
}
