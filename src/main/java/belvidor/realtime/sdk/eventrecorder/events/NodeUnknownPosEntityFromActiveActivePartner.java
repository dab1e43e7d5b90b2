/*
 * Represents an error event tagged Error, OperationalIssue and LegacyEventLogEvent, whose single
 * parameter source is the TerminalIdContext class. The class adds no behaviour of its own: its
 * fixed identifiers, interface name and category set reach AEventRecord through one three-argument
 * constructor. The other six constructors are shortcuts that supply null for whichever of context,
 * detail or data they omit.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;

public class NodeUnknownPosEntityFromActiveActivePartner extends AEventRecord
{
	private static final Object[] PARAM_SOURCES = {TerminalIdContext.class};
	public static final int EVENT_ID = 0xc000023e; 
	/**
	 * Repeats the hex literal of EVENT_ID instead of referring to it, so the two must be edited
	 * together when the identifier changes.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0xc000023e);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public NodeUnknownPosEntityFromActiveActivePartner()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}
	
	/**
	 * Every other constructor ends here, so this is the one place to change how the record reaches
	 * its superclass.
	 */
	public NodeUnknownPosEntityFromActiveActivePartner(AContext[] context, Object[] detail, byte[] data)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
		{ 
		belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()
		} , context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}

	public NodeUnknownPosEntityFromActiveActivePartner(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}
	public NodeUnknownPosEntityFromActiveActivePartner(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}
	public NodeUnknownPosEntityFromActiveActivePartner(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}
	public NodeUnknownPosEntityFromActiveActivePartner(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}
	public NodeUnknownPosEntityFromActiveActivePartner(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}
	public NodeUnknownPosEntityFromActiveActivePartner(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}
}
