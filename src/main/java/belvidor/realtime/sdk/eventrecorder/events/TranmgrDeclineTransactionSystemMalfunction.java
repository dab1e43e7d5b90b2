/*
 * Defines a "Transaction Manager" event record carrying five categories and a five-entry
 * parameter-source list. All constructors delegate to the three-argument form, which passes the
 * fixed id, support id, interface name, categories and sources to AEventRecord together with the
 * caller's contexts, detail values and exception bytes. Arguments not supplied are sent as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

public class TranmgrDeclineTransactionSystemMalfunction extends AEventRecord
{
	/**
	 * Context classes and boxed Integers interleave as NodeContext, TranInfoContext, 0,
	 * CardContext, 1; the superclass receives this exact order.
	 */
	private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] {NodeContext.class, TranInfoContext.class, 0, CardContext.class, 1};
	
	public final static int EVENT_ID = 0x80001407;
	/**
	 * Derived from EVENT_ID via AEventRecord.getLowWord, so the two always move together.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrDeclineTransactionSystemMalfunction()
	{
		// Records nothing beyond the fixed static values.
		this(null, null, null);
	}

	/**
	 * Builds a new five-category array per call, adding SoftwareError and OperationalIssue after
	 * Declined; CLOSES and CLOSES_SUPPORT_IDS go through as null.
	 */
	public TranmgrDeclineTransactionSystemMalfunction(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], java.lang.Object _detail[], byte[] _exception)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.SoftwareError.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance() }, _contexts, _detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, _exception);
	}
	public TranmgrDeclineTransactionSystemMalfunction(AContext _contexts[], java.lang.Object _detail[])
	{
		this(_contexts, _detail, null);
	}
	public TranmgrDeclineTransactionSystemMalfunction(java.lang.Object _detail[])
	{
		this(null, _detail, null);
	}
	public TranmgrDeclineTransactionSystemMalfunction(java.lang.Object _detail[], byte[] _exception)
	{
		this(null, _detail, _exception);
	}
	public TranmgrDeclineTransactionSystemMalfunction(AContext _contexts[])
	{
		this(_contexts, null, null);
	}
	public TranmgrDeclineTransactionSystemMalfunction(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], byte[] _exception)
	{
		this(_contexts, null, _exception);
	}
	/**
	 * Only exception bytes are given; contexts and detail reach the superclass as null.
	 */
	public TranmgrDeclineTransactionSystemMalfunction(byte[] _exception)
	{
		this(null, null, _exception);
	}
}
