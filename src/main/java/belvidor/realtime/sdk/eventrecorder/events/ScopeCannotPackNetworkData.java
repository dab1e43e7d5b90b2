/*
 * Defines a RealtimeSDK event record categorised Error and OperationalIssue. Its constructors
 * supply null for omitted arguments and forward to the three-argument constructor that calls
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class ScopeCannotPackNetworkData extends AEventRecord
{
	/**
	 * A one-element list holding integer 0, passed to the base constructor with detail.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0 };
	
			public final static int EVENT_ID = 0xC0001771;
			/**
			 * getLowWord runs during class initialisation, so SUPPORT_ID is fixed before any
			 * constructor reads it.
			 */
			public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);		private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	/**
	 * RealtimeSDK rather than Scheduler, which groups this record with the ScopeClient event
	 * classes.
	 */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";



	public ScopeCannotPackNetworkData()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}


	public ScopeCannotPackNetworkData(AContext[] context, Object[] detail, byte[] data)
	{
		// The base constructor depends on argument order: event ID, interface, support ID,
		// categories, context, detail, sources, closes, close support IDs and data.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[] {
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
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


	public ScopeCannotPackNetworkData(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}


	public ScopeCannotPackNetworkData(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}


	public ScopeCannotPackNetworkData(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}


	public ScopeCannotPackNetworkData(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}


	public ScopeCannotPackNetworkData(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}


	public ScopeCannotPackNetworkData(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}


}
