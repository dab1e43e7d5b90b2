/*
 * Defines a Scheduler event record tagged Error and OperationalIssue. Each constructor fills its
 * missing arguments with null and delegates to the three-argument one, which passes the class
 * constants and the caller's context, detail and data to the AEventRecord constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class SchedulerOnceOffJobFailedExecution extends AEventRecord
{
	/**
	 * Four entries, the integers 0 through 3, handed unchanged to the base constructor beside the
	 * detail array.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0,1,2,3 };
	
			public final static int EVENT_ID = 0xC0001F42;
			/**
			 * SUPPORT_ID comes from the base class helper applied to EVENT_ID during class
			 * initialisation; CLOSES shares this line and stays null.
			 */
			public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);		private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "Scheduler";



	public SchedulerOnceOffJobFailedExecution()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}


	public SchedulerOnceOffJobFailedExecution(AContext[] context, Object[] detail, byte[] data)
	{
		// Error is written fully qualified so the name cannot resolve to java.lang.Error, which
		// every Java file sees without an import.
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


	public SchedulerOnceOffJobFailedExecution(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}


	public SchedulerOnceOffJobFailedExecution(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}


	public SchedulerOnceOffJobFailedExecution(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}


	public SchedulerOnceOffJobFailedExecution(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}


	public SchedulerOnceOffJobFailedExecution(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}


	public SchedulerOnceOffJobFailedExecution(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}


}
