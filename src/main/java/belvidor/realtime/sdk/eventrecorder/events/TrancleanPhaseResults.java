/*
 * Reports the results of one transaction cleaner phase as an informational event, also tagged for
 * the legacy event log, operational issues and batch processing. The overloads differ only in
 * which of context, detail and custom data they accept; each forwards to the three-argument
 * constructor, which passes null for the missing ones. The parameter source table lists two
 * integer entries.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.BatchProcess;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class TrancleanPhaseResults extends AEventRecord
{
	private final static int[]	 CLOSES						= null;
	/**
	 * Two integer entries in this order, passed to the superclass unchanged.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
	                                                   0, 1 };
	private final static int[]	 CLOSES_SUPPORT_IDS			= null;
	public static final int	   EVENT_ID					= 0x400014B0;
	/**
	 * Tied to EVENT_ID, since it is computed from it once when the class loads.
	 */
	public final static int	   SUPPORT_ID					= AEventRecord.getLowWord(EVENT_ID);
	private static final String	SUPPORT_INTERFACE			= "Transaction Cleaner";

	public TrancleanPhaseResults()
	{
		this(null, null, null);
	}

	public TrancleanPhaseResults(AContext[] context, Object[] detail, byte[] customData)
	{
		// Starts with informational rather than error, the only difference from the cleaner
		// failure events' category lists.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Informational.getInstance(),
		      LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance(), BatchProcess.getInstance() }, context,
		      detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, customData);
	}

	public TrancleanPhaseResults(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}

	public TrancleanPhaseResults(Object[] detail)
	{
		this(null, detail, null);
	}

	public TrancleanPhaseResults(Object[] detail, byte[] customData)
	{
		this(null, detail, customData);
	}

	public TrancleanPhaseResults(AContext[] context)
	{
		this(context, null, null);
	}

	/**
	 * Calling this with a null first argument still selects it over the Object[], byte[] overload,
	 * since AContext[] is more specific.
	 */
	public TrancleanPhaseResults(AContext[] context, byte[] customData)
	{
		this(context, null, customData);
	}

	public TrancleanPhaseResults(byte[] customData)
	{
		this(null, null, customData);
	}
}
