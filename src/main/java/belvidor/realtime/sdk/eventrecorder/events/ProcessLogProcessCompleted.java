/*
 * Builds the record for a finished process-log process, categorised Informational and BatchProcess
 * under "ProcessLog". Its source table holds only the process and entity context classes, the same
 * two entries as the process-started record. Seven convenience constructors substitute null for
 * missing context, detail or data and delegate to the three-argument constructor, the only one
 * that calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.BatchProcess;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessEntityContext;

public class ProcessLogProcessCompleted extends AEventRecord
{
	/**
	 * Array of contributing sources for each detail field
	 */
	private final static Object[] PARAM_SOURCES = new Object[] { ProcessContext.class, ProcessEntityContext.class };

	/**
	 * The event identifier: 0x40002009
	 */
	public final static int EVENT_ID = 0x40002009;
	/**
	 * Derived from EVENT_ID through getLowWord when the class initialises, so each instance shares
	 * one value.
	 */
	public final static int SUPPORT_ID = getLowWord(EVENT_ID);
	private final static int[] CLOSES = null;
	private final static int[] CLOSES_SUPPORT_IDS = null;

	private final static String SUPPORT_INTERFACE = "ProcessLog";

	public ProcessLogProcessCompleted(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}

	public ProcessLogProcessCompleted()
	{
		this((AContext[])null, (Object[])null, null /*data*/);
	}
	
	public ProcessLogProcessCompleted(AContext[] context)
	{
		this(context, (Object[])null, null /*data*/);
	}

	/**
	 * A detail array passed alone leaves both context and data null in the final super call.
	 */
	public ProcessLogProcessCompleted(Object[] detail)
	{
		this((AContext[])null, detail, null /*data*/);
	}

	public ProcessLogProcessCompleted(AContext[] context, Object[] detail)
	{
		this(context, detail, null /*data*/);
	}

	public ProcessLogProcessCompleted(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}

	public ProcessLogProcessCompleted(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}

	/**
	 * The event ID, support ID and interface are fixed per class; only context, detail and data
	 * vary between instances.
	 */
	public ProcessLogProcessCompleted(AContext[] context, Object[] detail, byte[] data)
	{
		// The categories go to the base class in this order, Informational before BatchProcess, in
		// an array created per record.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
			  new ACategory[] { Informational.getInstance(), BatchProcess.getInstance() }, 
			  context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
}
