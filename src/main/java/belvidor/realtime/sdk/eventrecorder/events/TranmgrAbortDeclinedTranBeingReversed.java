/*
 * Defines an event record type by fixing its ID, support ID, label, categories and parameter
 * sources. Every constructor funnels into the three-argument one, which passes these to
 * AEventRecord beside the caller's contexts, details and raw bytes, with null for whatever an
 * overload omits.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class TranmgrAbortDeclinedTranBeingReversed extends AEventRecord
{
	/**
	 * Holds the same two context classes, in the same order, as
	 * TranmgrAbortAdviceDeliveryLimitExceeded.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class, belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext.class}; 
	public static final int EVENT_ID = 0x80001437;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0x80001437);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrAbortDeclinedTranBeingReversed()
	{
		this ((AContext[])null, (Object[])null, (byte[]) null);
	}

	public TranmgrAbortDeclinedTranBeingReversed(AContext[] p_contexts, Object[] p_details, byte[] p_rawData)
	{ 
		// Only three categories: Warning, Declined and OperationalIssue. Unlike its Warning-first
		// neighbours, this type leaves out LegacyEventLogEvent.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance()}, p_contexts, p_details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, p_rawData);	
	}

	public TranmgrAbortDeclinedTranBeingReversed(AContext[] p_contexts, Object[] p_details)
	{
		this (p_contexts, p_details, (byte[]) null);
	}

	public TranmgrAbortDeclinedTranBeingReversed(Object[] p_details)
	{
		this ((AContext[]) null, p_details, (byte[]) null);
	}

	/**
	 * Gives the superclass null for contexts while forwarding the details and raw bytes exactly as
	 * received, including when either of them is null.
	 */
	public TranmgrAbortDeclinedTranBeingReversed(Object[] p_details, byte[] p_rawData)
	{
		this ((AContext[]) null, p_details, p_rawData);
	}

	public TranmgrAbortDeclinedTranBeingReversed(AContext[] p_contexts)
	{
		this (p_contexts, (Object[]) null, (byte[]) null);
	}

	public TranmgrAbortDeclinedTranBeingReversed(AContext[] p_contexts, byte[] p_rawData)
	{
		this (p_contexts, (Object[]) null, p_rawData);
	}

	public TranmgrAbortDeclinedTranBeingReversed(byte[] p_rawData)
	{
		this ((AContext[]) null, (Object[]) null, p_rawData);
	}
}
