/*
 * Defines one event record type for the "Transaction Manager" interface, built entirely from fixed
 * static values plus whatever the caller supplies. Every constructor forwards to the
 * three-argument one, which hands AEventRecord the event id, support id, interface name, a
 * five-entry category list and the parameter-source list, together with the caller's contexts,
 * detail values and exception bytes. Any argument a shorter constructor leaves out reaches the
 * superclass as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class TranmgrDeclineRoutingErrorRoutesIndistinguishable extends AEventRecord
{
	/**
	 * Mixes context classes with boxed Integer values 0 to 3 in one fixed order; the array goes to
	 * the superclass as written, so reordering or dropping entries changes what it receives for
	 * every instance.
	 */
	private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] {belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class, belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext.class, belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext.class, belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext.class, belvidor.realtime.sdk.eventrecorder.contexts.CardContext.class, 0, 1, 2, 3};
	
	public final static int EVENT_ID = 0x80001438;
	/**
	 * Computed once from EVENT_ID through AEventRecord.getLowWord when the class initialises, so
	 * editing EVENT_ID changes this value too.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrDeclineRoutingErrorRoutesIndistinguishable()
	{
		// A plain no-argument construction records no contexts, detail or exception.
		this(null, null, null);
	}

	/**
	 * Builds a new category array on each call, Warning first and LegacyEventLogEvent last; CLOSES
	 * and CLOSES_SUPPORT_IDS are passed through as null.
	 */
	public TranmgrDeclineRoutingErrorRoutesIndistinguishable(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], java.lang.Object _detail[], byte[] _exception)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.AlertUserOfDecline.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, _contexts, _detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, _exception);
	}
	public TranmgrDeclineRoutingErrorRoutesIndistinguishable(AContext _contexts[], java.lang.Object _detail[])
	{
		this(_contexts, _detail, null);
	}
	public TranmgrDeclineRoutingErrorRoutesIndistinguishable(java.lang.Object _detail[])
	{
		this(null, _detail, null);
	}
	public TranmgrDeclineRoutingErrorRoutesIndistinguishable(java.lang.Object _detail[], byte[] _exception)
	{
		this(null, _detail, _exception);
	}
	/**
	 * An AContext[] argument selects this overload rather than the Object[] one because it is the
	 * more specific type; the same array held in an Object[] variable would be treated as detail
	 * instead.
	 */
	public TranmgrDeclineRoutingErrorRoutesIndistinguishable(AContext _contexts[])
	{
		this(_contexts, null, null);
	}
	public TranmgrDeclineRoutingErrorRoutesIndistinguishable(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], byte[] _exception)
	{
		this(_contexts, null, _exception);
	}
	public TranmgrDeclineRoutingErrorRoutesIndistinguishable(byte[] _exception)
	{
		this(null, null, _exception);
	}
}
