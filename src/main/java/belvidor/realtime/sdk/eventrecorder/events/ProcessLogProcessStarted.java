/*
 * Defines the record for the start of a process-log process. It is informational and
 * batch-process, is raised under the "ProcessLog" interface, and takes the process and entity
 * context classes as the sources for its two detail fields. Every constructor chain ends at the
 * three-argument constructor, which hands these class constants to AEventRecord along with the
 * caller's context, detail and raw bytes, or null where any is omitted.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.BatchProcess;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessEntityContext;

public class ProcessLogProcessStarted extends AEventRecord
{
	/**
	 * Array of contributing sources for each detail field
	 */
	private final static Object[] PARAM_SOURCES = new Object[] { ProcessContext.class, ProcessEntityContext.class };

	/**
	 * The event identifier: 0x40002008
	 */
	public final static int EVENT_ID = 0x40002008;
	/**
	 * Fixed once at class initialisation, computed from EVENT_ID by the inherited getLowWord.
	 */
	public final static int SUPPORT_ID = getLowWord(EVENT_ID);
	private final static int[] CLOSES = null;
	private final static int[] CLOSES_SUPPORT_IDS = null;

	private final static String SUPPORT_INTERFACE = "ProcessLog";

	/**
	 * For building a record from raw bytes alone; context and detail stay null.
	 */
	public ProcessLogProcessStarted(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}

	public ProcessLogProcessStarted()
	{
		this((AContext[])null, (Object[])null, null /*data*/);
	}
	
	public ProcessLogProcessStarted(AContext[] context)
	{
		this(context, (Object[])null, null /*data*/);
	}

	public ProcessLogProcessStarted(Object[] detail)
	{
		this((AContext[])null, detail, null /*data*/);
	}

	/**
	 * Passing null as detail here needs an Object[] cast, because the (AContext[], byte[])
	 * overload would also match.
	 */
	public ProcessLogProcessStarted(AContext[] context, Object[] detail)
	{
		this(context, detail, null /*data*/);
	}

	public ProcessLogProcessStarted(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}

	public ProcessLogProcessStarted(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}

	public ProcessLogProcessStarted(AContext[] context, Object[] detail, byte[] data)
	{
		// Only this call reaches AEventRecord; the other constructors differ solely in which
		// arguments they replace with null.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
			  new ACategory[] { Informational.getInstance(), BatchProcess.getInstance() }, 
			  context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
}
