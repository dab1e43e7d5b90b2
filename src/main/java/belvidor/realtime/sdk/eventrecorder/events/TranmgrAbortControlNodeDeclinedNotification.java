/*
 * Defines an event record type whose three-argument constructor, the target of every other
 * overload, passes fixed IDs, a support label, four categories and a mixed parameter-source list
 * to AEventRecord. It passes them together with the caller's contexts, details and raw bytes, any
 * of which may arrive as null from the shorter overloads.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class TranmgrAbortControlNodeDeclinedNotification extends AEventRecord
{
	/**
	 * Mixes both kinds of entry seen across these types: the ControlNodeContext and
	 * TransactionContext classes, followed by the boxed Integer 0.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {belvidor.realtime.sdk.eventrecorder.contexts.ControlNodeContext.class, belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext.class, 0}; 
	public static final int EVENT_ID = 0x80001422;
	/**
	 * Computed from a copy of the EVENT_ID literal, so changing the ID means editing both lines.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0x80001422);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrAbortControlNodeDeclinedNotification()
	{
		this ((AContext[])null, (Object[])null, (byte[]) null);
	}

	public TranmgrAbortControlNodeDeclinedNotification(AContext[] p_contexts, Object[] p_details, byte[] p_rawData)
	{ 
		// Four categories starting with Warning, in the same set and order as
		// TranmgrAbortNodeDeclinedAdvice and both delivery-limit types.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance()}, p_contexts, p_details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, p_rawData);	
	}

	public TranmgrAbortControlNodeDeclinedNotification(AContext[] p_contexts, Object[] p_details)
	{
		this (p_contexts, p_details, (byte[]) null);
	}

	public TranmgrAbortControlNodeDeclinedNotification(Object[] p_details)
	{
		this ((AContext[]) null, p_details, (byte[]) null);
	}

	public TranmgrAbortControlNodeDeclinedNotification(Object[] p_details, byte[] p_rawData)
	{
		this ((AContext[]) null, p_details, p_rawData);
	}

	public TranmgrAbortControlNodeDeclinedNotification(AContext[] p_contexts)
	{
		this (p_contexts, (Object[]) null, (byte[]) null);
	}

	public TranmgrAbortControlNodeDeclinedNotification(AContext[] p_contexts, byte[] p_rawData)
	{
		this (p_contexts, (Object[]) null, p_rawData);
	}

	public TranmgrAbortControlNodeDeclinedNotification(byte[] p_rawData)
	{
		this ((AContext[]) null, (Object[]) null, p_rawData);
	}
}
