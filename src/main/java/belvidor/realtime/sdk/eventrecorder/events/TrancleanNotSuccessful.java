/*
 * Creates a failure event for the transaction cleaner with four categories and fixed identity
 * values. Every constructor routes through the three-argument one, passing null for omitted
 * context, detail or custom data. This type is the only one here whose parameter source table is
 * null rather than an array. Because of that, the superclass receives no parameter source entries
 * for these records.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.BatchProcess;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class TrancleanNotSuccessful extends AEventRecord
{
	private final static int[]	 CLOSES						= null;
	/**
	 * Null rather than an empty array, so whatever the superclass does with this table must accept
	 * null here.
	 */
	private static final Object[] PARAM_SOURCES = null;
	private final static int[]	 CLOSES_SUPPORT_IDS			= null;
	public static final int	   EVENT_ID					= 0xC00014AA;
	public final static int	   SUPPORT_ID					= AEventRecord.getLowWord(EVENT_ID);
	private static final String	SUPPORT_INTERFACE			= "Transaction Cleaner";

	public TrancleanNotSuccessful()
	{
		this(null, null, null);
	}

	public TrancleanNotSuccessful(AContext[] context, Object[] detail, byte[] customData)
	{
		// Same four categories and order as the cleaner error event: error, legacy event-log,
		// operational issue, batch process.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Error.getInstance(),
		      LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance(), BatchProcess.getInstance() }, context,
		      detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, customData);
	}

	public TrancleanNotSuccessful(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}

	public TrancleanNotSuccessful(Object[] detail)
	{
		this(null, detail, null);
	}

	public TrancleanNotSuccessful(Object[] detail, byte[] customData)
	{
		this(null, detail, customData);
	}

	public TrancleanNotSuccessful(AContext[] context)
	{
		this(context, null, null);
	}

	/**
	 * Context plus custom data, with detail passed as null.
	 */
	public TrancleanNotSuccessful(AContext[] context, byte[] customData)
	{
		this(context, null, customData);
	}

	public TrancleanNotSuccessful(byte[] customData)
	{
		this(null, null, customData);
	}
}
