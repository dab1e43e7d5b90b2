/*
 * Defines the record for an inactive state, categorised as an error plus OperationalIssue and
 * LegacyEventLogEvent. The error category replaces the Informational tag that RacalActive carries.
 * As with the other Racal records, each caller names the support interface, and each of the seven
 * constructors requires it. The shorter ones substitute null for missing context, detail or data
 * and forward to the four-argument constructor, which passes the class constants and a one-entry
 * source table, the boxed integer 0, to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class RacalInactive extends AEventRecord
{
	/**
	 * Array of contributing sources for each detail field
	 */
	private final static Object[] PARAM_SOURCES = new Object[] { 0 };

	/**
	 * The event identifier: 0xC00003F3
	 */
	public final static int EVENT_ID = 0xC00003F3;
	/**
	 * Computed from EVENT_ID by getLowWord at class initialisation. EVENT_ID has its top bit set,
	 * so it is negative as an int.
	 */
	public final static int SUPPORT_ID = getLowWord(EVENT_ID);
	private final static int[] CLOSES = null;
	private final static int[] CLOSES_SUPPORT_IDS = null;

	public RacalInactive(String support_interface, byte[] data)
	{
		this(support_interface, (AContext[])null, (Object[])null, data);
	}
	
	/**
	 * An AContext[] argument binds here rather than to the Object[] overload, because Java chooses
	 * the most specific signature.
	 */
	public RacalInactive(String support_interface, AContext[] context)
	{
		this(support_interface, context, (Object[])null, null /*data*/);
	}

	public RacalInactive(String support_interface, Object[] detail)
	{
		this(support_interface, (AContext[])null, detail, null /*data*/);
	}

	public RacalInactive(String support_interface, AContext[] context, Object[] detail)
	{
		this(support_interface, context, detail, null /*data*/);
	}

	public RacalInactive(String support_interface, Object[] detail, byte[] data)
	{
		this(support_interface, (AContext[])null, detail, data);
	}

	public RacalInactive(String support_interface, AContext[] context, byte[] data)
	{
		this(support_interface, context, (Object[])null, data);
	}

	public RacalInactive(String support_interface, AContext[] context, Object[] detail, byte[] data)
	{
		// Error is written fully qualified because it is not imported, and an unqualified Error
		// would resolve to java.lang.Error, which is not an ACategory.
		super(EVENT_ID, support_interface, SUPPORT_ID, 
			  new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() }, 
			  context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
}
