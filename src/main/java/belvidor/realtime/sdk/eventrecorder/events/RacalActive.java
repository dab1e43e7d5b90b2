/*
 * Builds an Informational, OperationalIssue and LegacyEventLogEvent record whose support interface
 * is chosen by the caller rather than fixed in the class. There is no constructor without that
 * string, so every path requires it. The six shorter constructors fill null for absent context,
 * detail or data and forward to the four-argument constructor that calls AEventRecord. Its
 * parameter-source table has one entry, the boxed integer 0.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class RacalActive extends AEventRecord
{
	/**
	 * Array of contributing sources for each detail field
	 */
	private final static Object[] PARAM_SOURCES = new Object[] { 0 };

	/**
	 * The event identifier: 0x400003F2
	 */
	public final static int EVENT_ID = 0x400003F2;
	/**
	 * Set once at class initialisation from EVENT_ID via getLowWord.
	 */
	public final static int SUPPORT_ID = getLowWord(EVENT_ID);
	/**
	 * Null, like CLOSES_SUPPORT_IDS; the base constructor receives both unchanged.
	 */
	private final static int[] CLOSES = null;
	private final static int[] CLOSES_SUPPORT_IDS = null;

	public RacalActive(String support_interface, byte[] data)
	{
		this(support_interface, (AContext[])null, (Object[])null, data);
	}
	
	/**
	 * A call with a bare null as the second argument is ambiguous across the AContext[], Object[]
	 * and byte[] overloads, so callers must cast it.
	 */
	public RacalActive(String support_interface, AContext[] context)
	{
		this(support_interface, context, (Object[])null, null /*data*/);
	}

	public RacalActive(String support_interface, Object[] detail)
	{
		this(support_interface, (AContext[])null, detail, null /*data*/);
	}

	public RacalActive(String support_interface, AContext[] context, Object[] detail)
	{
		this(support_interface, context, detail, null /*data*/);
	}

	public RacalActive(String support_interface, Object[] detail, byte[] data)
	{
		this(support_interface, (AContext[])null, detail, data);
	}

	public RacalActive(String support_interface, AContext[] context, byte[] data)
	{
		this(support_interface, context, (Object[])null, data);
	}

	public RacalActive(String support_interface, AContext[] context, Object[] detail, byte[] data)
	{
		// The caller's support_interface takes the place of a class constant. It is passed without
		// any check, so a null string reaches the base class as is.
		super(EVENT_ID, support_interface, SUPPORT_ID, 
			  new ACategory[] { Informational.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() }, 
			  context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
}
