/*
 * Defines an event record type whose constants, three categories and three context-class parameter
 * sources go to AEventRecord through the three-argument constructor. Every shorter overload calls
 * that constructor, passing null for the contexts, details or raw bytes it lacks.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class TranmgrAbortAdviceSettlementEntityMismatch extends AEventRecord
{
	/**
	 * Three context classes in the order TransactionContext, NodeContext, ReconEntityContext,
	 * which differs from the NodeContext-first lists of the delivery-limit and reversal types.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext.class, belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class, belvidor.realtime.sdk.eventrecorder.contexts.ReconEntityContext.class}; 
	public static final int EVENT_ID = 0xC0001419;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0xC0001419);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrAbortAdviceSettlementEntityMismatch()
	{
		this ((AContext[])null, (Object[])null, (byte[]) null);
	}

	public TranmgrAbortAdviceSettlementEntityMismatch(AContext[] p_contexts, Object[] p_details, byte[] p_rawData)
	{ 
		// Three categories with Error first; the array is created afresh on each call.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance()}, p_contexts, p_details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, p_rawData);	
	}

	/**
	 * The two-argument overloads clash on null too: new
	 * TranmgrAbortAdviceSettlementEntityMismatch(null, null) matches the (contexts, details),
	 * (details, raw) and (contexts, raw) forms. Neither Object[] nor byte[] outranks the other, so
	 * at least one argument needs a cast.
	 */
	public TranmgrAbortAdviceSettlementEntityMismatch(AContext[] p_contexts, Object[] p_details)
	{
		this (p_contexts, p_details, (byte[]) null);
	}

	public TranmgrAbortAdviceSettlementEntityMismatch(Object[] p_details)
	{
		this ((AContext[]) null, p_details, (byte[]) null);
	}

	public TranmgrAbortAdviceSettlementEntityMismatch(Object[] p_details, byte[] p_rawData)
	{
		this ((AContext[]) null, p_details, p_rawData);
	}

	public TranmgrAbortAdviceSettlementEntityMismatch(AContext[] p_contexts)
	{
		this (p_contexts, (Object[]) null, (byte[]) null);
	}

	public TranmgrAbortAdviceSettlementEntityMismatch(AContext[] p_contexts, byte[] p_rawData)
	{
		this (p_contexts, (Object[]) null, p_rawData);
	}

	public TranmgrAbortAdviceSettlementEntityMismatch(byte[] p_rawData)
	{
		this ((AContext[]) null, (Object[]) null, p_rawData);
	}
}
