/*
 * Defines the Scheduler event record for the SoftwareError category together with Error.
 * Constructors accept any subset of context, detail and raw data, substitute null for the rest,
 * and reach AEventRecord through the three-argument constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class SchedulerXMLError extends AEventRecord
{
	/**
	 * Integer 0 and the ExceptionContext class, forwarded to the base constructor together with
	 * detail.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0,ExceptionContext.class };
	
			public final static int EVENT_ID = 0xC0001F4D;
			public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);		private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	/**
	 * Same value as the other Scheduler event classes, such as SchedulerSqlError.
	 */
	private static final String SUPPORT_INTERFACE = "Scheduler";



	public SchedulerXMLError()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}


	/**
	 * Holds the only super call. A null detail or data array is passed straight through rather
	 * than replaced with an empty one, so the base class must cope with null in either position.
	 */
	public SchedulerXMLError(AContext[] context, Object[] detail, byte[] data)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[] {
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				SoftwareError.getInstance()
			},
				context,
				detail,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				data

		);
	}


	public SchedulerXMLError(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}


	public SchedulerXMLError(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}


	public SchedulerXMLError(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}


	public SchedulerXMLError(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}


	public SchedulerXMLError(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}


	public SchedulerXMLError(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}


}
