/*
 * Defines the Scheduler event record tagged Error and DatabaseError. Its parameter sources pair
 * integer 0 with the ExceptionContext class, and all constructors delegate to the three-argument
 * one that calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.DatabaseError;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class SchedulerUnexpectedError extends AEventRecord
{
	/**
	 * Integer 0 first, then ExceptionContext.class, the same pairing as SchedulerXMLError.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0,ExceptionContext.class };
	
			public final static int EVENT_ID = 0xC0001F43;
			/**
			 * SUPPORT_ID is computed once per class load from EVENT_ID; CLOSES, on the same line,
			 * is null.
			 */
			public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);		private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "Scheduler";



	public SchedulerUnexpectedError()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}


	/**
	 * Categories are passed in a fixed order with Error first; context, detail and data go through
	 * as received, null included.
	 */
	public SchedulerUnexpectedError(AContext[] context, Object[] detail, byte[] data)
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


	public SchedulerUnexpectedError(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}


	public SchedulerUnexpectedError(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}


	public SchedulerUnexpectedError(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}


	public SchedulerUnexpectedError(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}


	public SchedulerUnexpectedError(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}


	/**
	 * Data-only form: context and detail are both null.
	 */
	public SchedulerUnexpectedError(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}


}
