/*
 * Defines one event record type whose identity is fixed by static constants. Each of the seven
 * constructors ends in the three-argument one. That constructor passes AEventRecord the event ID,
 * the support label, the support ID, a new category array and PARAM_SOURCES, along with the
 * caller's contexts, details and raw bytes. Null stands in for any input that an overload omits.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class TrancleanSuccessfulStats extends AEventRecord
{
	/**
	 * Holds one boxed Integer, 0. The superclass receives it next to p_details and p_contexts, and
	 * whatever meaning it has is applied there.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {0}; 
	public static final int EVENT_ID = 0x400014AB;
	/**
	 * Repeats the EVENT_ID literal instead of naming EVENT_ID, so a change to one must be copied
	 * to the other.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0x400014AB);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "Transaction Cleaner";

	public TrancleanSuccessfulStats()
	{
		this ((AContext[])null, (Object[])null, (byte[]) null);
	}

	public TrancleanSuccessfulStats(AContext[] p_contexts, Object[] p_details, byte[] p_rawData)
	{ 
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Informational.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.BatchProcess.getInstance()}, p_contexts, p_details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, p_rawData);	
	}

	public TrancleanSuccessfulStats(AContext[] p_contexts, Object[] p_details)
	{
		this (p_contexts, p_details, (byte[]) null);
	}

	public TrancleanSuccessfulStats(Object[] p_details)
	{
		this ((AContext[]) null, p_details, (byte[]) null);
	}

	public TrancleanSuccessfulStats(Object[] p_details, byte[] p_rawData)
	{
		this ((AContext[]) null, p_details, p_rawData);
	}

	public TrancleanSuccessfulStats(AContext[] p_contexts)
	{
		this (p_contexts, (Object[]) null, (byte[]) null);
	}

	public TrancleanSuccessfulStats(AContext[] p_contexts, byte[] p_rawData)
	{
		this (p_contexts, (Object[]) null, p_rawData);
	}

	public TrancleanSuccessfulStats(byte[] p_rawData)
	{
		this ((AContext[]) null, (Object[]) null, p_rawData);
	}
}
