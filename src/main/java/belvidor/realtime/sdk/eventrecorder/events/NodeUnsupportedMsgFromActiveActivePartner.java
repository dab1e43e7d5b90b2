/*
 * Defines an error event tagged Error, OperationalIssue and LegacyEventLogEvent that declares no
 * parameter sources. Every constructor chains into the three-argument constructor, the only one
 * that calls AEventRecord, so the overloads differ only in which of context, detail and data
 * arrive as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class NodeUnsupportedMsgFromActiveActivePartner extends AEventRecord
{
	/**
	 * Null rather than an empty array, so the superclass receives no parameter-source list at all
	 * for this event.
	 */
	private static final Object[] PARAM_SOURCES = null;
	public static final int EVENT_ID = 0xc000023f; 
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0xc000023f);
	/**
	 * CLOSES and CLOSES_SUPPORT_IDS are both null and are passed to the superclass side by side,
	 * after PARAM_SOURCES.
	 */
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public NodeUnsupportedMsgFromActiveActivePartner()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}
	
	public NodeUnsupportedMsgFromActiveActivePartner(AContext[] context, Object[] detail, byte[] data)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
		{ 
		belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()
		} , context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}

	public NodeUnsupportedMsgFromActiveActivePartner(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}
	public NodeUnsupportedMsgFromActiveActivePartner(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}
	/**
	 * Takes detail and data without context. A call with two null literals does not compile,
	 * because this overload and both other two-argument overloads accept it and none is more
	 * specific, since byte[] is not an Object[].
	 */
	public NodeUnsupportedMsgFromActiveActivePartner(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}
	public NodeUnsupportedMsgFromActiveActivePartner(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}
	public NodeUnsupportedMsgFromActiveActivePartner(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}
	public NodeUnsupportedMsgFromActiveActivePartner(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}
}
