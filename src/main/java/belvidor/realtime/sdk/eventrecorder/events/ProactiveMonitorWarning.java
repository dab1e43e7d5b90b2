/*
 * Describes a proactive-monitor warning as a fixed event record type, which the base AEventRecord
 * builds from constants held here: the event ID, a support ID derived from it, the "SystemInfo"
 * support interface, the Warning and OperationalIssue categories and a one-entry parameter-source
 * table holding the boxed integer 0. Every constructor funnels into the three-argument one,
 * passing null for any context, detail or raw data it was not given.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class ProactiveMonitorWarning extends AEventRecord
{
	/**
	 * Array of contributing sources for each detail field
	 */
	private final static Object[] PARAM_SOURCES = new Object[] { 0 };

	/**
	 * The event identifier: 0x800020DF
	 */
	public final static int EVENT_ID = 0x800020DF;
	/**
	 * Computed once at class initialisation by the inherited getLowWord. The hex literal above has
	 * its top bit set, so as a Java int EVENT_ID is negative.
	 */
	public final static int SUPPORT_ID = getLowWord(EVENT_ID);
	/**
	 * Left null and handed unchanged to the base constructor, together with CLOSES_SUPPORT_IDS.
	 */
	private final static int[] CLOSES = null;
	private final static int[] CLOSES_SUPPORT_IDS = null;

	private final static String SUPPORT_INTERFACE = "SystemInfo";

	/**
	 * Raw-data form. A caller passing a bare null here must cast it, because the byte[],
	 * AContext[] and Object[] single-argument overloads would all accept it.
	 */
	public ProactiveMonitorWarning(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}

	public ProactiveMonitorWarning()
	{
		this((AContext[])null, (Object[])null, null /*data*/);
	}
	
	public ProactiveMonitorWarning(AContext[] context)
	{
		this(context, (Object[])null, null /*data*/);
	}

	public ProactiveMonitorWarning(Object[] detail)
	{
		this((AContext[])null, detail, null /*data*/);
	}

	public ProactiveMonitorWarning(AContext[] context, Object[] detail)
	{
		this(context, detail, null /*data*/);
	}

	public ProactiveMonitorWarning(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}

	public ProactiveMonitorWarning(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}

	public ProactiveMonitorWarning(AContext[] context, Object[] detail, byte[] data)
	{
		// This is the only super call. The category array is built anew for each record, while
		// every other argument apart from the caller's three comes from the static fields.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
			  new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance() }, 
			  context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
}
