/*
 * Defines a RealtimeSDK event record tagged Informational, OperationalIssue and Connected that
 * closes ScopeClientDisconnected. Its parameter source is the EndpointContext class, and every
 * constructor delegates to the three-argument one, which calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

public class ScopeClientConnected extends AEventRecord
{
	/**
	 * The only parameter source is a class literal, with no positional integers.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { EndpointContext.class };
	
			public final static int EVENT_ID = 0x40001778;
			/**
			 * CLOSES holds ScopeClientDisconnected's EVENT_ID, a compile-time constant copied in
			 * here, and is kept in the same order as CLOSES_SUPPORT_IDS, with one entry each.
			 */
			public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);		private static final int[] CLOSES = new int[] {
			ScopeClientDisconnected.EVENT_ID,
	}; 
	/**
	 * SUPPORT_ID is not a compile-time constant, so reading it here first triggers initialisation
	 * of ScopeClientDisconnected; that class does not refer back, so no cycle arises.
	 */
	private static final int[] CLOSES_SUPPORT_IDS = new int[] {
			ScopeClientDisconnected.SUPPORT_ID,
	};
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";



	public ScopeClientConnected()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}


	public ScopeClientConnected(AContext[] context, Object[] detail, byte[] data)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[] {
				Informational.getInstance(),
				OperationalIssue.getInstance(),
				Connected.getInstance()
			},
				context,
				detail,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				data

		);
	}


	public ScopeClientConnected(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}


	public ScopeClientConnected(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}


	public ScopeClientConnected(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}


	public ScopeClientConnected(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}


	public ScopeClientConnected(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}


	public ScopeClientConnected(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}


}
