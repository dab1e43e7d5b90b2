/*
 * Signals the start of a transaction cleaner run as an informational event with the same four
 * categories as the phase results event. All constructors end in the three-argument one, which
 * passes the static identity and tables to the superclass along with the caller's context, detail
 * and custom data, or null where a part was not given. This event has the largest parameter source
 * table here.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.BatchProcess;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class TrancleanStarted extends AEventRecord
{
	private final static int[]	 CLOSES						= null;
	/**
	 * Six integer entries, 0 through 5, with no context classes, handed to the superclass in this
	 * order.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
	                                                   0, 1, 2, 3, 4, 5 };
	private final static int[]	 CLOSES_SUPPORT_IDS			= null;
	public static final int	   EVENT_ID					= 0x400014AC;
	public final static int	   SUPPORT_ID					= AEventRecord.getLowWord(EVENT_ID);
	private static final String	SUPPORT_INTERFACE			= "Transaction Cleaner";

	public TrancleanStarted()
	{
		this(null, null, null);
	}

	public TrancleanStarted(AContext[] context, Object[] detail, byte[] customData)
	{
		// Categories are informational, legacy event-log, operational issue and batch process,
		// rebuilt in a new array for each instance.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Informational.getInstance(),
		      LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance(), BatchProcess.getInstance() }, context,
		      detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, customData);
	}

	public TrancleanStarted(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}

	public TrancleanStarted(Object[] detail)
	{
		this(null, detail, null);
	}

	public TrancleanStarted(Object[] detail, byte[] customData)
	{
		this(null, detail, customData);
	}

	public TrancleanStarted(AContext[] context)
	{
		this(context, null, null);
	}

	public TrancleanStarted(AContext[] context, byte[] customData)
	{
		this(context, null, customData);
	}

	/**
	 * A bare null argument is ambiguous between this and the AContext[] overload and needs a cast
	 * to compile.
	 */
	public TrancleanStarted(byte[] customData)
	{
		this(null, null, customData);
	}
}
