/*
 * Defines a "Transaction Manager" event record with five categories and a six-entry
 * parameter-source list. Each constructor ends in the three-argument one, which forwards the fixed
 * static values and the caller's contexts, detail and exception bytes to AEventRecord, using null
 * wherever an argument is left out.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class TranmgrDeclineTranslatePinFailed extends AEventRecord
{
	/**
	 * All five context classes come first and the single boxed Integer 0 comes last; the array is
	 * passed on in this order.
	 */
	private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] {NodeContext.class, AcquirerContext.class, CardAcceptorContext.class, TerminalContext.class, CardContext.class, 0};
	
	public final static int EVENT_ID = 0x800013af;
	/**
	 * Produced from EVENT_ID by AEventRecord.getLowWord when the class loads.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrDeclineTranslatePinFailed()
	{
		this(null, null, null);
	}

	/**
	 * Creates a fresh category array, Warning first and LegacyEventLogEvent last, on every
	 * construction, with null for both CLOSES arrays.
	 */
	public TranmgrDeclineTranslatePinFailed(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], java.lang.Object _detail[], byte[] _exception)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.SoftwareError.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, _contexts, _detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, _exception);
	}
	public TranmgrDeclineTranslatePinFailed(AContext _contexts[], java.lang.Object _detail[])
	{
		this(_contexts, _detail, null);
	}
	/**
	 * Detail only; contexts and exception are passed as null.
	 */
	public TranmgrDeclineTranslatePinFailed(java.lang.Object _detail[])
	{
		this(null, _detail, null);
	}
	public TranmgrDeclineTranslatePinFailed(java.lang.Object _detail[], byte[] _exception)
	{
		this(null, _detail, _exception);
	}
	/**
	 * Chosen over the Object[] overload whenever the argument's static type is AContext[].
	 */
	public TranmgrDeclineTranslatePinFailed(AContext _contexts[])
	{
		this(_contexts, null, null);
	}
	public TranmgrDeclineTranslatePinFailed(belvidor.realtime.sdk.eventrecorder.AContext _contexts[], byte[] _exception)
	{
		this(_contexts, null, _exception);
	}
	public TranmgrDeclineTranslatePinFailed(byte[] _exception)
	{
		this(null, null, _exception);
	}
}
