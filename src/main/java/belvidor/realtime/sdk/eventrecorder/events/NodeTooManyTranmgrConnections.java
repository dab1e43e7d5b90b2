/*
 * Builds an event record for AEventRecord from constants fixed per class: the identifier pair, the
 * support interface name, one parameter source, and the categories Informational, SystemicAlert
 * and LegacyEventLogEvent in that order. Each overload fills whichever of context, detail and data
 * the caller leaves out with null before reaching the three-argument constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class NodeTooManyTranmgrConnections extends AEventRecord
{
	/**
	 * Holds the ApplicationContext class object itself, not an instance, and every construction
	 * hands this same array object to the superclass.
	 */
	private static final Object[] PARAM_SOURCES = {ApplicationContext.class};
	public static final int EVENT_ID = 0x40000211; 
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0x40000211);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public NodeTooManyTranmgrConnections()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}
	
	public NodeTooManyTranmgrConnections(AContext[] context, Object[] detail, byte[] data)
	{
		// A new category array is created on each call, though its three elements come from the
		// getInstance methods.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
		{ 
		Informational.getInstance(), SystemicAlert.getInstance(), LegacyEventLogEvent.getInstance()
		} , context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}

	public NodeTooManyTranmgrConnections(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}
	public NodeTooManyTranmgrConnections(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}
	public NodeTooManyTranmgrConnections(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}
	public NodeTooManyTranmgrConnections(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}
	public NodeTooManyTranmgrConnections(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}
	public NodeTooManyTranmgrConnections(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}
}
