/*
 * Records the start of a process-log phase under the "ProcessLog" support interface, tagged
 * Informational and BatchProcess. All eight constructors end in the three-argument one. It passes
 * the base class this type's fixed event ID, its derived support ID, the category pair and a
 * three-entry source table of process, entity and phase context classes. It also passes whatever
 * context, detail and raw data the caller gave, with null where these were omitted.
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

public class ProcessLogPhaseStarted extends AEventRecord
{
	/**
	 * Array of contributing sources for each detail field
	 */
	private final static Object[] PARAM_SOURCES = new Object[] { ProcessContext.class, ProcessEntityContext.class, ProcessPhaseContext.class };

	/**
	 * The event identifier: 0x4000200A
	 */
	public final static int EVENT_ID = 0x4000200A;
	/**
	 * Derived from EVENT_ID by getLowWord during class initialisation and never reassigned.
	 */
	public final static int SUPPORT_ID = getLowWord(EVENT_ID);
	/**
	 * Null, as is CLOSES_SUPPORT_IDS; both go to the base constructor unchanged.
	 */
	private final static int[] CLOSES = null;
	private final static int[] CLOSES_SUPPORT_IDS = null;

	private final static String SUPPORT_INTERFACE = "ProcessLog";

	public ProcessLogPhaseStarted(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}

	public ProcessLogPhaseStarted()
	{
		this((AContext[])null, (Object[])null, null /*data*/);
	}
	
	/**
	 * An array typed AContext[] selects this overload even though it is also an Object[], because
	 * Java picks the most specific applicable signature. To have contexts treated as detail, type
	 * the argument as Object[].
	 */
	public ProcessLogPhaseStarted(AContext[] context)
	{
		this(context, (Object[])null, null /*data*/);
	}

	public ProcessLogPhaseStarted(Object[] detail)
	{
		this((AContext[])null, detail, null /*data*/);
	}

	public ProcessLogPhaseStarted(AContext[] context, Object[] detail)
	{
		this(context, detail, null /*data*/);
	}

	public ProcessLogPhaseStarted(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}

	public ProcessLogPhaseStarted(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}

	public ProcessLogPhaseStarted(AContext[] context, Object[] detail, byte[] data)
	{
		// The source table here stops at the phase context, with no phase-detail entry, so detail
		// arrays for this event have three positions.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
			  new ACategory[] { Informational.getInstance(), BatchProcess.getInstance() }, 
			  context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
}
