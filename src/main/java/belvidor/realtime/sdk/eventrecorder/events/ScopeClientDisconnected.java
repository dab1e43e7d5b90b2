/*
 * Defines the RealtimeSDK event record that ScopeClientConnected lists in its CLOSES array. It is
 * tagged Error, OperationalIssue and SystemicAlert, and every constructor passes through to the
 * three-argument one that calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;

public class ScopeClientDisconnected extends AEventRecord
{
	/**
	 * Three integer entries, 0 to 2, forwarded with detail.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0,1,2 };
	
			/**
			 * Because this is a compile-time constant, ScopeClientConnected holds its own copy of
			 * it, so both classes must be rebuilt together after a change.
			 */
			public final static int EVENT_ID = 0xC0001772;
			/**
			 * This record closes nothing itself; CLOSES on this line is null.
			 */
			public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);		private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";



	public ScopeClientDisconnected()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}


	public ScopeClientDisconnected(AContext[] context, Object[] detail, byte[] data)
	{
		// Three categories here: SystemicAlert follows Error and OperationalIssue.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[] {
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				OperationalIssue.getInstance(),
				SystemicAlert.getInstance()
			},
				context,
				detail,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				data

		);
	}


	public ScopeClientDisconnected(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}


	public ScopeClientDisconnected(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}


	public ScopeClientDisconnected(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}


	public ScopeClientDisconnected(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}


	public ScopeClientDisconnected(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}


	public ScopeClientDisconnected(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}


}
