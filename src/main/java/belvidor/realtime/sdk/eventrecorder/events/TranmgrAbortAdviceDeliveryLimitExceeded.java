/*
 * Defines an event record type under the support label it shares with the other Tranmgr classes.
 * Constants fix its identity, and the three-argument constructor, reached from every overload,
 * gives them to AEventRecord with the caller's contexts, details and raw bytes. Null fills any
 * omitted input.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class TranmgrAbortAdviceDeliveryLimitExceeded extends AEventRecord
{
	/**
	 * Unlike in the Tranclean types, the entries are Class objects naming context types,
	 * NodeContext then TransactionContext, rather than Integer values; the superclass receives
	 * them next to p_contexts.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class, belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext.class}; 
	public static final int EVENT_ID = 0x800013DF;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0x800013DF);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrAbortAdviceDeliveryLimitExceeded()
	{
		this ((AContext[])null, (Object[])null, (byte[]) null);
	}

	public TranmgrAbortAdviceDeliveryLimitExceeded(AContext[] p_contexts, Object[] p_details, byte[] p_rawData)
	{ 
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance()}, p_contexts, p_details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, p_rawData);	
	}

	public TranmgrAbortAdviceDeliveryLimitExceeded(AContext[] p_contexts, Object[] p_details)
	{
		this (p_contexts, p_details, (byte[]) null);
	}

	/**
	 * A bare new TranmgrAbortAdviceDeliveryLimitExceeded(null) does not compile, because the
	 * Object[], AContext[] and byte[] overloads all accept null and byte[] is neither narrower nor
	 * wider than the others. Cast the null to pick one of them.
	 */
	public TranmgrAbortAdviceDeliveryLimitExceeded(Object[] p_details)
	{
		this ((AContext[]) null, p_details, (byte[]) null);
	}

	public TranmgrAbortAdviceDeliveryLimitExceeded(Object[] p_details, byte[] p_rawData)
	{
		this ((AContext[]) null, p_details, p_rawData);
	}

	public TranmgrAbortAdviceDeliveryLimitExceeded(AContext[] p_contexts)
	{
		this (p_contexts, (Object[]) null, (byte[]) null);
	}

	public TranmgrAbortAdviceDeliveryLimitExceeded(AContext[] p_contexts, byte[] p_rawData)
	{
		this (p_contexts, (Object[]) null, p_rawData);
	}

	public TranmgrAbortAdviceDeliveryLimitExceeded(byte[] p_rawData)
	{
		this ((AContext[]) null, (Object[]) null, p_rawData);
	}
}
