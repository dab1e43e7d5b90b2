/*
 * Defines a "Transaction Manager" event record with three categories and a four-entry
 * parameter-source list. Every constructor reaches the three-argument one, which forwards the
 * fixed static values and the caller's contexts, detail and exception bytes to AEventRecord, using
 * null for any argument the chosen overload omits.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

public class TranmgrDeclineTransaction extends AEventRecord
{
	/**
	 * Alternates context classes with boxed Integers, NodeContext, 0, TranInfoContext, 1, and is
	 * passed to the superclass in this order.
	 */
	private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] {NodeContext.class, 0, TranInfoContext.class, 1};
	
	public final static int EVENT_ID = 0x800013d3;
	/**
	 * Computed from EVENT_ID by AEventRecord.getLowWord at class initialisation.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrDeclineTransaction()
	{
		this(null, null, null);
	}

	/**
	 * Lists LegacyEventLogEvent before Declined; a fresh array is made for every instance.
	 */
	public TranmgrDeclineTransaction(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], java.lang.Object _detail[], byte[] _exception)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance() }, _contexts, _detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, _exception);
	}
	public TranmgrDeclineTransaction(AContext _contexts[], java.lang.Object _detail[])
	{
		this(_contexts, _detail, null);
	}
	public TranmgrDeclineTransaction(java.lang.Object _detail[])
	{
		this(null, _detail, null);
	}
	/**
	 * Supplies detail and exception bytes while leaving contexts null.
	 */
	public TranmgrDeclineTransaction(java.lang.Object _detail[], byte[] _exception)
	{
		this(null, _detail, _exception);
	}
	public TranmgrDeclineTransaction(AContext _contexts[])
	{
		this(_contexts, null, null);
	}
	public TranmgrDeclineTransaction(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], byte[] _exception)
	{
		this(_contexts, null, _exception);
	}
	public TranmgrDeclineTransaction(byte[] _exception)
	{
		this(null, null, _exception);
	}
}
