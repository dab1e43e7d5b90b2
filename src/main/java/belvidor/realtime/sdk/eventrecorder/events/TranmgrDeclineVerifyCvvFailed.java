/*
 * Defines a "Transaction Manager" event record with five categories and a six-entry
 * parameter-source list. The three-argument constructor is the single path to AEventRecord: it
 * hands over the fixed static values plus the caller's contexts, detail and exception bytes, and
 * every other constructor reaches it with null in place of what it omits.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class TranmgrDeclineVerifyCvvFailed extends AEventRecord
{
	/**
	 * Five context classes precede one boxed Integer 0, and the superclass receives them in this
	 * order.
	 */
	private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] {NodeContext.class, AcquirerContext.class, CardAcceptorContext.class, TerminalContext.class, CardContext.class, 0};
	
	public final static int EVENT_ID = 0x800013b2;
	/**
	 * Follows EVENT_ID through AEventRecord.getLowWord, so editing the id also moves this value.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrDeclineVerifyCvvFailed()
	{
		this(null, null, null);
	}

	public TranmgrDeclineVerifyCvvFailed(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], java.lang.Object _detail[], byte[] _exception)
	{
		// Passes a new array of Warning, Declined, SoftwareError, OperationalIssue and
		// LegacyEventLogEvent each time, along with null for CLOSES and CLOSES_SUPPORT_IDS.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.SoftwareError.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, _contexts, _detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, _exception);
	}
	/**
	 * A null second argument fits both this overload and the (AContext[], byte[]) one, so it has
	 * to be cast.
	 */
	public TranmgrDeclineVerifyCvvFailed(AContext _contexts[], java.lang.Object _detail[])
	{
		this(_contexts, _detail, null);
	}
	public TranmgrDeclineVerifyCvvFailed(java.lang.Object _detail[])
	{
		this(null, _detail, null);
	}
	public TranmgrDeclineVerifyCvvFailed(java.lang.Object _detail[], byte[] _exception)
	{
		this(null, _detail, _exception);
	}
	public TranmgrDeclineVerifyCvvFailed(AContext _contexts[])
	{
		this(_contexts, null, null);
	}
	public TranmgrDeclineVerifyCvvFailed(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], byte[] _exception)
	{
		this(_contexts, null, _exception);
	}
	/**
	 * A bare null argument will not compile here, since the byte[], Object[] and AContext[]
	 * overloads all accept it.
	 */
	public TranmgrDeclineVerifyCvvFailed(byte[] _exception)
	{
		this(null, null, _exception);
	}
}
