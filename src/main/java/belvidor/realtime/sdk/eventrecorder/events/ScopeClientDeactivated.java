/*
 * Defines an Informational RealtimeSDK event record with no parameter sources and nothing to
 * close. The shorter constructors supply null for what they omit and forward to the three-argument
 * constructor, the only one that calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class ScopeClientDeactivated extends AEventRecord
{
	/**
	 * Null, so no sources reach the base constructor, whatever detail holds.
	 */
	private static final Object[] PARAM_SOURCES = null;
	
			public final static int EVENT_ID = 0x40001774;
			/**
			 * Unlike ScopeClientConnected, this record closes no other event, so both close arrays
			 * are null.
			 */
			public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);		private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";



	public ScopeClientDeactivated()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}


	public ScopeClientDeactivated(AContext[] context, Object[] detail, byte[] data)
	{
		// Categories match ScopeClientActivated: Informational, then OperationalIssue, in a new
		// array for each instance.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[] {
				Informational.getInstance(),
				OperationalIssue.getInstance()
			},
				context,
				detail,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				data

		);
	}


	public ScopeClientDeactivated(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}


	public ScopeClientDeactivated(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}


	/**
	 * Detail plus data, with context left null.
	 */
	public ScopeClientDeactivated(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}


	public ScopeClientDeactivated(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}


	public ScopeClientDeactivated(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}


	public ScopeClientDeactivated(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}


}
