/*
 * Defines one kind of event record by handing fixed identifiers, the RealtimeSDK interface name
 * and the categories Error, ConfigurationError and LegacyEventLogEvent to AEventRecord, with no
 * parameter sources. Every constructor funnels into the three-argument one, which is the single
 * place the superclass is called. The other overloads therefore differ only in which of context,
 * detail and data they leave null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class NodeTermappUnknown extends AEventRecord
{
	private static final Object[] PARAM_SOURCES = null;
	public static final int EVENT_ID = 0xc0000210; 
	/**
	 * Computed by AEventRecord.getLowWord from the same literal as EVENT_ID rather than from
	 * EVENT_ID itself, so editing one literal without the other puts the two identifiers out of
	 * step.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0xc0000210);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public NodeTermappUnknown()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}
	
	public NodeTermappUnknown(AContext[] context, Object[] detail, byte[] data)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
		{ 
		belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance()
		} , context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}

	public NodeTermappUnknown(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}
	public NodeTermappUnknown(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}
	public NodeTermappUnknown(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}
	public NodeTermappUnknown(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}
	public NodeTermappUnknown(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}
	public NodeTermappUnknown(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}
}
