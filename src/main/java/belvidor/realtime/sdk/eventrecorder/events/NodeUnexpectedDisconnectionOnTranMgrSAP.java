/*
 * Produces an event record classed as Warning, OperationalIssue and RemoteDisconnected, with
 * InterchangeContext, SapContext and EndpointContext listed as parameter sources in that order.
 * All the constants are static and final, so every instance is constructed with the same
 * identifiers and categories, and only context, detail and data vary. Each shorter constructor
 * replaces the arguments it lacks with null and delegates to the three-argument one.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class NodeUnexpectedDisconnectionOnTranMgrSAP extends AEventRecord
{
	/**
	 * Three Class objects rather than instances; the array is not cloned here, so all instances
	 * pass the superclass the same array object.
	 */
	private static final Object[] PARAM_SOURCES = {InterchangeContext.class, SapContext.class, EndpointContext.class};
	public static final int EVENT_ID = 0x80000230; 
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0x80000230);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null; 
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public NodeUnexpectedDisconnectionOnTranMgrSAP()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}
	
	public NodeUnexpectedDisconnectionOnTranMgrSAP(AContext[] context, Object[] detail, byte[] data)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
		{ 
		Warning.getInstance(), OperationalIssue.getInstance(), RemoteDisconnected.getInstance()
		} , context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}

	public NodeUnexpectedDisconnectionOnTranMgrSAP(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}
	public NodeUnexpectedDisconnectionOnTranMgrSAP(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}
	public NodeUnexpectedDisconnectionOnTranMgrSAP(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}
	public NodeUnexpectedDisconnectionOnTranMgrSAP(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}
	public NodeUnexpectedDisconnectionOnTranMgrSAP(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}
	public NodeUnexpectedDisconnectionOnTranMgrSAP(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}
}
