/*
 * Defines an event record type in the same shape: static constants fix its identity, and every
 * constructor reaches the three-argument one. That constructor forwards the constants, with the
 * caller's contexts, details and raw bytes, to AEventRecord, using null for anything an overload
 * leaves out.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class TrancleanUsage extends AEventRecord
{
	/**
	 * Null here, so this type hands the superclass no parameter sources, whereas the two
	 * neighbouring Tranclean types pass Integer entries.
	 */
	private static final Object[] PARAM_SOURCES = null; 
	public static final int EVENT_ID = 0xC00014AF;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0xC00014AF);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "Transaction Cleaner";

	public TrancleanUsage()
	{
		this ((AContext[])null, (Object[])null, (byte[]) null);
	}

	public TrancleanUsage(AContext[] p_contexts, Object[] p_details, byte[] p_rawData)
	{ 
		// The category array is allocated anew on every construction, so two records never share
		// one. This type lists five categories, beginning with Error.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogMechanism.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.BatchProcess.getInstance()}, p_contexts, p_details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, p_rawData);	
	}

	public TrancleanUsage(AContext[] p_contexts, Object[] p_details)
	{
		this (p_contexts, p_details, (byte[]) null);
	}

	public TrancleanUsage(Object[] p_details)
	{
		this ((AContext[]) null, p_details, (byte[]) null);
	}

	public TrancleanUsage(Object[] p_details, byte[] p_rawData)
	{
		this ((AContext[]) null, p_details, p_rawData);
	}

	public TrancleanUsage(AContext[] p_contexts)
	{
		this (p_contexts, (Object[]) null, (byte[]) null);
	}

	public TrancleanUsage(AContext[] p_contexts, byte[] p_rawData)
	{
		this (p_contexts, (Object[]) null, p_rawData);
	}

	public TrancleanUsage(byte[] p_rawData)
	{
		this ((AContext[]) null, (Object[]) null, p_rawData);
	}
}
