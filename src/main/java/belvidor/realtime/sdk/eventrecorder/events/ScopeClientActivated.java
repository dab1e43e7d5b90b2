/*
 * Defines an Informational RealtimeSDK event record that carries no parameter sources and closes
 * nothing. All constructors fill omitted arguments with null and reach AEventRecord through the
 * three-argument constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class ScopeClientActivated extends AEventRecord
{
	/**
	 * Null rather than an empty array, so this record passes no parameter sources to the base
	 * constructor even when detail is supplied.
	 */
	private static final Object[] PARAM_SOURCES = null;
	
			public final static int EVENT_ID = 0x40001773;
			public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);		private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";



	/**
	 * The no-argument form passes null for all three values, which leaves the record with only its
	 * class constants.
	 */
	public ScopeClientActivated()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}


	public ScopeClientActivated(AContext[] context, Object[] detail, byte[] data)
	{
		// Informational comes before OperationalIssue, and the array is allocated for each
		// instance.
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


	public ScopeClientActivated(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}


	public ScopeClientActivated(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}


	public ScopeClientActivated(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}


	public ScopeClientActivated(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}


	public ScopeClientActivated(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}


	public ScopeClientActivated(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}


}
