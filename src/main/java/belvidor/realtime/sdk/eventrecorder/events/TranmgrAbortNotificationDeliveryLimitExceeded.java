/*
 * Defines an event record type whose identity constants, four categories and two context-class
 * parameter sources are handed to AEventRecord by the three-argument constructor. Each shorter
 * constructor forwards to that one, filling the inputs it does not take with null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class TranmgrAbortNotificationDeliveryLimitExceeded extends AEventRecord
{
	/**
	 * ControlNodeContext and TransactionContext classes with no Integer entry, which is
	 * TranmgrAbortControlNodeDeclinedNotification's list without the trailing 0.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {belvidor.realtime.sdk.eventrecorder.contexts.ControlNodeContext.class, belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext.class}; 
	public static final int EVENT_ID = 0x80001423;
	/**
	 * Derived from a repeated copy of the EVENT_ID literal rather than from EVENT_ID itself, so
	 * the two values stay equal only while both literals match.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(0x80001423);
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrAbortNotificationDeliveryLimitExceeded()
	{
		this ((AContext[])null, (Object[])null, (byte[]) null);
	}

	public TranmgrAbortNotificationDeliveryLimitExceeded(AContext[] p_contexts, Object[] p_details, byte[] p_rawData)
	{ 
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance()}, p_contexts, p_details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, p_rawData);	
	}

	public TranmgrAbortNotificationDeliveryLimitExceeded(AContext[] p_contexts, Object[] p_details)
	{
		this (p_contexts, p_details, (byte[]) null);
	}

	public TranmgrAbortNotificationDeliveryLimitExceeded(Object[] p_details)
	{
		this ((AContext[]) null, p_details, (byte[]) null);
	}

	public TranmgrAbortNotificationDeliveryLimitExceeded(Object[] p_details, byte[] p_rawData)
	{
		this ((AContext[]) null, p_details, p_rawData);
	}

	public TranmgrAbortNotificationDeliveryLimitExceeded(AContext[] p_contexts)
	{
		this (p_contexts, (Object[]) null, (byte[]) null);
	}

	public TranmgrAbortNotificationDeliveryLimitExceeded(AContext[] p_contexts, byte[] p_rawData)
	{
		this (p_contexts, (Object[]) null, p_rawData);
	}

	/**
	 * Raw bytes alone: contexts and details go to the superclass as null.
	 */
	public TranmgrAbortNotificationDeliveryLimitExceeded(byte[] p_rawData)
	{
		this ((AContext[]) null, (Object[]) null, p_rawData);
	}
}
