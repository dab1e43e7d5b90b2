/*
 * Creates a configuration-error event record in which EVENT_ID, SUPPORT_ID and the RealtimeSDK
 * interface name are fixed per class, and callers supply only optional context, detail and raw
 * data. The six shorter constructors substitute typed nulls and delegate to the three-argument
 * constructor. That constructor passes everything to AEventRecord together with the categories and
 * parameter sources.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;

public class NodeTranmgrSapNotConfigured extends AEventRecord
{
	/**
	 * Mixes a Class object with the int 0, which is autoboxed to an Integer so it fits the Object
	 * array; the superclass receives both entries in this order.
	 */
	private static final Object[] PARAM_SOURCES = {EntityContext.class, 0};
	public static final int EVENT_ID = 0xc0000215; 
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0xc0000215);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public NodeTranmgrSapNotConfigured()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}
	
	public NodeTranmgrSapNotConfigured(AContext[] context, Object[] detail, byte[] data)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
		{ 
		belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance()
		} , context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}

	public NodeTranmgrSapNotConfigured(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}
	public NodeTranmgrSapNotConfigured(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}
	public NodeTranmgrSapNotConfigured(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}
	public NodeTranmgrSapNotConfigured(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}
	public NodeTranmgrSapNotConfigured(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}
	public NodeTranmgrSapNotConfigured(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}
}
