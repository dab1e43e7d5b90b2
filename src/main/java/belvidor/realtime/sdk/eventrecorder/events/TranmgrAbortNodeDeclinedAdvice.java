/*
 * Defines an event record type whose static constants and four Warning-led categories reach
 * AEventRecord through the three-argument constructor. The remaining overloads delegate to that
 * constructor, substituting null for contexts, details or raw bytes they do not accept.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class TranmgrAbortNodeDeclinedAdvice extends AEventRecord
{
	/**
	 * NodeContext and TransactionContext classes followed by the boxed Integer 0, the same layout
	 * as TranmgrAbortControlNodeDeclinedNotification except that NodeContext takes the place of
	 * ControlNodeContext.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class, belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext.class, 0}; 
	public static final int EVENT_ID = 0x800013DE;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0x800013DE);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrAbortNodeDeclinedAdvice()
	{
		this ((AContext[])null, (Object[])null, (byte[]) null);
	}

	public TranmgrAbortNodeDeclinedAdvice(AContext[] p_contexts, Object[] p_details, byte[] p_rawData)
	{ 
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance()}, p_contexts, p_details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, p_rawData);	
	}

	public TranmgrAbortNodeDeclinedAdvice(AContext[] p_contexts, Object[] p_details)
	{
		this (p_contexts, p_details, (byte[]) null);
	}

	public TranmgrAbortNodeDeclinedAdvice(Object[] p_details)
	{
		this ((AContext[]) null, p_details, (byte[]) null);
	}

	public TranmgrAbortNodeDeclinedAdvice(Object[] p_details, byte[] p_rawData)
	{
		this ((AContext[]) null, p_details, p_rawData);
	}

	public TranmgrAbortNodeDeclinedAdvice(AContext[] p_contexts)
	{
		this (p_contexts, (Object[]) null, (byte[]) null);
	}

	/**
	 * Passes null details. With a real byte array as the second argument, the byte[] parameter
	 * type selects this overload rather than the (contexts, details) one.
	 */
	public TranmgrAbortNodeDeclinedAdvice(AContext[] p_contexts, byte[] p_rawData)
	{
		this (p_contexts, (Object[]) null, p_rawData);
	}

	public TranmgrAbortNodeDeclinedAdvice(byte[] p_rawData)
	{
		this ((AContext[]) null, (Object[]) null, p_rawData);
	}
}
