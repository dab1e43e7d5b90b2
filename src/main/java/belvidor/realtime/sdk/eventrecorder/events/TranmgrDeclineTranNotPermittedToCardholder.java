/*
 * Defines a "Transaction Manager" event record whose constructors collapse into one three-argument
 * form. That form gives AEventRecord the fixed event id, support id, interface name, three
 * categories and a seven-entry parameter-source list, plus the caller's contexts, detail and
 * exception bytes. Omitted arguments arrive as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class TranmgrDeclineTranNotPermittedToCardholder extends AEventRecord
{
	/**
	 * Two boxed Integers, 0 then 1, come after TerminalContext and before CardContext; the array
	 * is handed over unchanged, so positions matter.
	 */
	private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] {NodeContext.class, AcquirerContext.class, CardAcceptorContext.class, TerminalContext.class, 0, 1, CardContext.class};
	
	public final static int EVENT_ID = 0x800013a1;
	/**
	 * Follows EVENT_ID through AEventRecord.getLowWord, so changing one changes the other.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrDeclineTranNotPermittedToCardholder()
	{
		// Yields a record with no contexts, detail or exception.
		this(null, null, null);
	}

	/**
	 * Creates a new three-category array on each call and passes null for CLOSES and
	 * CLOSES_SUPPORT_IDS.
	 */
	public TranmgrDeclineTranNotPermittedToCardholder(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], java.lang.Object _detail[], byte[] _exception)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, _contexts, _detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, _exception);
	}
	public TranmgrDeclineTranNotPermittedToCardholder(AContext _contexts[], java.lang.Object _detail[])
	{
		this(_contexts, _detail, null);
	}
	public TranmgrDeclineTranNotPermittedToCardholder(java.lang.Object _detail[])
	{
		this(null, _detail, null);
	}
	public TranmgrDeclineTranNotPermittedToCardholder(java.lang.Object _detail[], byte[] _exception)
	{
		this(null, _detail, _exception);
	}
	/**
	 * An AContext[] argument binds here in preference to the Object[] overload because it is more
	 * specific.
	 */
	public TranmgrDeclineTranNotPermittedToCardholder(AContext _contexts[])
	{
		this(_contexts, null, null);
	}
	/**
	 * Writing (contexts, null) is ambiguous between this overload and the (AContext[], Object[])
	 * one and will not compile without a cast.
	 */
	public TranmgrDeclineTranNotPermittedToCardholder(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], byte[] _exception)
	{
		this(_contexts, null, _exception);
	}
	public TranmgrDeclineTranNotPermittedToCardholder(byte[] _exception)
	{
		this(null, null, _exception);
	}
}
