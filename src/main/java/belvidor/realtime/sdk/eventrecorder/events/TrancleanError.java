/*
 * Produces an error event from the transaction cleaner, using its own support interface string
 * instead of the SDK one used by the command and trace events. The shorter overloads all pass
 * through the three-argument constructor, which supplies four categories and the static tables to
 * the superclass. Parts the caller omits are passed as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.BatchProcess;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class TrancleanError extends AEventRecord
{
	private final static int[]	 CLOSES						= null;
	/**
	 * Holds a single integer entry, which is the only parameter source given to the superclass.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0 };
	private final static int[]	 CLOSES_SUPPORT_IDS			= null;
	public static final int	   EVENT_ID					= 0xC00014AD;
	public final static int	   SUPPORT_ID					= AEventRecord.getLowWord(EVENT_ID);
	/**
	 * Differs from the support interface used by the trace command events, so records of this type
	 * are reported under the transaction cleaner.
	 */
	private static final String	SUPPORT_INTERFACE			= "Transaction Cleaner";

	public TrancleanError()
	{
		this(null, null, null);
	}

	public TrancleanError(AContext[] context, Object[] detail, byte[] customData)
	{
		// Four categories in this order: error, legacy event-log, operational issue and batch
		// process.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Error.getInstance(),
		      LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance(), BatchProcess.getInstance() }, context,
		      detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, customData);
	}

	public TrancleanError(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}

	public TrancleanError(Object[] detail)
	{
		this(null, detail, null);
	}

	public TrancleanError(Object[] detail, byte[] customData)
	{
		this(null, detail, customData);
	}

	public TrancleanError(AContext[] context)
	{
		this(context, null, null);
	}

	public TrancleanError(AContext[] context, byte[] customData)
	{
		this(context, null, customData);
	}

	public TrancleanError(byte[] customData)
	{
		this(null, null, customData);
	}
}
