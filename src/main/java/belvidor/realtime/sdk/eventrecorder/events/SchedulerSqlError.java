/*
 * Defines the Scheduler event record for the DatabaseError category alongside Error. Its parameter
 * sources mix positional integers with the ExceptionContext class, and every constructor ends in
 * the three-argument call to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.DatabaseError;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class SchedulerSqlError extends AEventRecord
{
	/**
	 * Two integer entries are followed by a class literal, so the list is not purely numeric; the
	 * base class receives it as given.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0,1,ExceptionContext.class };
	
			public final static int EVENT_ID = 0xC0001F4A;
			public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);		private static final int[] CLOSES = null; 
	/**
	 * Both close arrays are null, so this record passes no event or support IDs to close.
	 */
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "Scheduler";



	public SchedulerSqlError()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}


	/**
	 * This three-argument form is the one place that calls super; the shorter constructors cast
	 * their nulls so that each lands in the right parameter slot.
	 */
	public SchedulerSqlError(AContext[] context, Object[] detail, byte[] data)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[] {
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				DatabaseError.getInstance()
			},
				context,
				detail,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				data

		);
	}


	public SchedulerSqlError(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}


	public SchedulerSqlError(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}


	public SchedulerSqlError(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}


	public SchedulerSqlError(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}


	public SchedulerSqlError(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}


	public SchedulerSqlError(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}


}
