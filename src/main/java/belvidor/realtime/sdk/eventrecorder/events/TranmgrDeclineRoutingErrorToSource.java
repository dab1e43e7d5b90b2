/*
 * Defines an event record for the "Transaction Manager" interface whose constructors all end in
 * the three-argument form. That form passes the superclass the fixed id, support id, interface
 * name, four categories and a two-entry parameter-source list, alongside the caller's contexts,
 * detail and exception bytes, with nulls for anything omitted.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrDeclineRoutingErrorToSource extends AEventRecord
{
	/**
	 * Holds just two entries, the NodeContext class and then the boxed Integer 0, in the order the
	 * superclass receives them.
	 */
	private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] {NodeContext.class, 0};
	
	public final static int EVENT_ID = 0xc00013a5;
	/**
	 * Tied to EVENT_ID through AEventRecord.getLowWord, so both change together.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrDeclineRoutingErrorToSource()
	{
		this(null, null, null);
	}

	/**
	 * Unlike a Warning-led list, this category array starts with Error and has four entries; it is
	 * rebuilt on every construction.
	 */
	public TranmgrDeclineRoutingErrorToSource(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], java.lang.Object _detail[], byte[] _exception)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, _contexts, _detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, _exception);
	}
	/**
	 * A call such as (contexts, null) does not compile, because the null fits both this overload
	 * and the (AContext[], byte[]) one; cast the null to choose.
	 */
	public TranmgrDeclineRoutingErrorToSource(AContext _contexts[], java.lang.Object _detail[])
	{
		this(_contexts, _detail, null);
	}
	public TranmgrDeclineRoutingErrorToSource(java.lang.Object _detail[])
	{
		this(null, _detail, null);
	}
	public TranmgrDeclineRoutingErrorToSource(java.lang.Object _detail[], byte[] _exception)
	{
		this(null, _detail, _exception);
	}
	public TranmgrDeclineRoutingErrorToSource(AContext _contexts[])
	{
		this(_contexts, null, null);
	}
	public TranmgrDeclineRoutingErrorToSource(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], byte[] _exception)
	{
		this(_contexts, null, _exception);
	}
	public TranmgrDeclineRoutingErrorToSource(byte[] _exception)
	{
		this(null, null, _exception);
	}
}
