/*
 * Defines the Scheduler event record filed under Error and ConfigurationError. The seven
 * constructors differ only in which of context, detail and data they take, and all of them route
 * through the three-argument constructor to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

public class SchedulerResourceNotFoundError extends AEventRecord
{
	/**
	 * A single entry, integer 0, unlike the four-entry list of SchedulerOnceOffJobFailedExecution.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0 };
	
			public final static int EVENT_ID = 0xC0001F4E;
			/**
			 * Because getLowWord is a method call, SUPPORT_ID is not a compile-time constant and
			 * is computed only when this class initialises.
			 */
			public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);		private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "Scheduler";



	public SchedulerResourceNotFoundError()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}


	/**
	 * Any argument may be null. The category array is created anew on every construction, so no
	 * two instances share it.
	 */
	public SchedulerResourceNotFoundError(AContext[] context, Object[] detail, byte[] data)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[] {
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				ConfigurationError.getInstance()
			},
				context,
				detail,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				data

		);
	}


	public SchedulerResourceNotFoundError(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}


	public SchedulerResourceNotFoundError(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}


	public SchedulerResourceNotFoundError(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}


	public SchedulerResourceNotFoundError(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}


	public SchedulerResourceNotFoundError(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}


	public SchedulerResourceNotFoundError(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}


}
