/*
 * Defines a "Transaction Manager" event record carrying three categories and a six-entry
 * parameter-source list. All seven constructors route into the three-argument constructor, which
 * sends the fixed static values and the caller's contexts, detail and exception bytes to
 * AEventRecord, substituting null for any argument not given.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class TranmgrDeclineTranNotPermittedOnTerminal extends AEventRecord
{
	/**
	 * The Integer 0 sits between TerminalContext and CardContext; the superclass gets the entries
	 * in exactly this order.
	 */
	private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] {NodeContext.class, AcquirerContext.class, CardAcceptorContext.class, TerminalContext.class, 0, CardContext.class};
	
	public final static int EVENT_ID = 0x800013a2;
	/**
	 * Derived from EVENT_ID via AEventRecord.getLowWord at class initialisation.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrDeclineTranNotPermittedOnTerminal()
	{
		this(null, null, null);
	}

	/**
	 * Passes Warning, Declined and LegacyEventLogEvent, a fresh array each time, with both CLOSES
	 * arrays as null.
	 */
	public TranmgrDeclineTranNotPermittedOnTerminal(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], java.lang.Object _detail[], byte[] _exception)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, _contexts, _detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, _exception);
	}
	public TranmgrDeclineTranNotPermittedOnTerminal(AContext _contexts[], java.lang.Object _detail[])
	{
		this(_contexts, _detail, null);
	}
	public TranmgrDeclineTranNotPermittedOnTerminal(java.lang.Object _detail[])
	{
		this(null, _detail, null);
	}
	public TranmgrDeclineTranNotPermittedOnTerminal(java.lang.Object _detail[], byte[] _exception)
	{
		this(null, _detail, _exception);
	}
	/**
	 * Passing an AContext[] lands here, not in the Object[] overload, since AContext[] is the more
	 * specific parameter type.
	 */
	public TranmgrDeclineTranNotPermittedOnTerminal(AContext _contexts[])
	{
		this(_contexts, null, null);
	}
	public TranmgrDeclineTranNotPermittedOnTerminal(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], byte[] _exception)
	{
		this(_contexts, null, _exception);
	}
	/**
	 * A bare null argument does not compile: the byte[], Object[] and AContext[] overloads all
	 * accept it and byte[] is unrelated to the other two, so the null must be cast.
	 */
	public TranmgrDeclineTranNotPermittedOnTerminal(byte[] _exception)
	{
		this(null, null, _exception);
	}
}
