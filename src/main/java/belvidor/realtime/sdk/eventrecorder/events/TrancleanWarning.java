/*
 * Defines an event record type whose fixed ID, support ID, support label, four categories and
 * parameter sources are handed to AEventRecord by the three-argument constructor. Every other
 * constructor calls that one with null in place of the inputs it does not take.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class TrancleanWarning extends AEventRecord
{
	/**
	 * Two boxed Integers, 0 and then 1; the superclass receives them alongside p_details.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {0, 1}; 
	public static final int EVENT_ID = 0x800014AE;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0x800014AE);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "Transaction Cleaner";

	public TrancleanWarning()
	{
		this ((AContext[])null, (Object[])null, (byte[]) null);
	}

	public TrancleanWarning(AContext[] p_contexts, Object[] p_details, byte[] p_rawData)
	{ 
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.BatchProcess.getInstance()}, p_contexts, p_details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, p_rawData);	
	}

	public TrancleanWarning(AContext[] p_contexts, Object[] p_details)
	{
		this (p_contexts, p_details, (byte[]) null);
	}

	public TrancleanWarning(Object[] p_details)
	{
		this ((AContext[]) null, p_details, (byte[]) null);
	}

	public TrancleanWarning(Object[] p_details, byte[] p_rawData)
	{
		this ((AContext[]) null, p_details, p_rawData);
	}

	/**
	 * A caller passing an AContext[] to a one-argument constructor lands here, not in the Object[]
	 * overload, because AContext[] is the more specific array type. Contexts meant as details must
	 * be cast to Object[].
	 */
	public TrancleanWarning(AContext[] p_contexts)
	{
		this (p_contexts, (Object[]) null, (byte[]) null);
	}

	public TrancleanWarning(AContext[] p_contexts, byte[] p_rawData)
	{
		this (p_contexts, (Object[]) null, p_rawData);
	}

	public TrancleanWarning(byte[] p_rawData)
	{
		this ((AContext[]) null, (Object[]) null, p_rawData);
	}
}
