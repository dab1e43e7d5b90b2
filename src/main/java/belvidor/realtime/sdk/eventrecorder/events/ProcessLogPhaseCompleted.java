/*
 * Builds the informational, batch-process record marking a completed process-log phase under the
 * "ProcessLog" support interface. Its parameter sources are four context classes, running from
 * process down to phase detail: one more than the phase-started record and two more than the
 * process records. The seven shorter constructors default whatever they omit to null and forward
 * to the three-argument constructor, which alone calls AEventRecord with the class constants.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.BatchProcess;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessEntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseDetailContext;

public class ProcessLogPhaseCompleted extends AEventRecord
{
	/**
	 * Array of contributing sources for each detail field
	 */
	private final static Object[] PARAM_SOURCES = new Object[] { ProcessContext.class, ProcessEntityContext.class, ProcessPhaseContext.class,
			ProcessPhaseDetailContext.class };

	/**
	 * The event identifier: 0x4000200B
	 */
	public final static int EVENT_ID = 0x4000200B;
	/**
	 * Set once when the class initialises, from EVENT_ID through the inherited getLowWord.
	 * EVENT_ID is a compile-time constant, so it already holds its value at that point.
	 */
	public final static int SUPPORT_ID = getLowWord(EVENT_ID);
	/**
	 * Null, like CLOSES_SUPPORT_IDS below; both pass straight through to the base constructor.
	 */
	private final static int[] CLOSES = null;
	private final static int[] CLOSES_SUPPORT_IDS = null;

	private final static String SUPPORT_INTERFACE = "ProcessLog";

	public ProcessLogPhaseCompleted(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}

	public ProcessLogPhaseCompleted()
	{
		this((AContext[])null, (Object[])null, null /*data*/);
	}
	
	public ProcessLogPhaseCompleted(AContext[] context)
	{
		this(context, (Object[])null, null /*data*/);
	}

	public ProcessLogPhaseCompleted(Object[] detail)
	{
		this((AContext[])null, detail, null /*data*/);
	}

	/**
	 * Passing an AContext[] with a null detail here needs an Object[] cast, since the (AContext[],
	 * byte[]) overload also accepts null as its second argument.
	 */
	public ProcessLogPhaseCompleted(AContext[] context, Object[] detail)
	{
		this(context, detail, null /*data*/);
	}

	public ProcessLogPhaseCompleted(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}

	public ProcessLogPhaseCompleted(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}

	public ProcessLogPhaseCompleted(AContext[] context, Object[] detail, byte[] data)
	{
		// PARAM_SOURCES passes Class objects rather than context instances, so one table serves
		// every record of this type. Its four entries are listed in the order of the detail fields
		// they source, per its comment.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
			  new ACategory[] { Informational.getInstance(), BatchProcess.getInstance() }, 
			  context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
}
