/*
 * Builds an error event for an extract that found no matching transaction, with a single error
 * category. Each constructor overload delegates to the three-argument form, filling gaps with null
 * before the superclass gets its ten arguments. Unlike most of the neighbouring event types, the
 * parameter source table begins with context classes and ends with one integer.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;

public class TranExtractNoMatchingTransFound extends AEventRecord
{
	private final static int[]	 CLOSES						= null;
	/**
	 * Three context classes (PAN, source node, card acceptor) come before the integer entry, and
	 * the superclass receives them in that order.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
	                                                   PanContext.class, SourceNodeContext.class,
	                                                   CardAcceptorContext.class, 0 };
	private final static int[]	 CLOSES_SUPPORT_IDS			= null;
	public static final int	   EVENT_ID					= 0xC000157C;
	public final static int	   SUPPORT_ID					= AEventRecord.getLowWord(EVENT_ID);
	private static final String	SUPPORT_INTERFACE			= "RealtimeSDK";

	public TranExtractNoMatchingTransFound()
	{
		this(null, null, null);
	}

	public TranExtractNoMatchingTransFound(AContext[] context, Object[] detail, byte[] customData)
	{
		// Lists the error category only, so this record carries no informational or legacy
		// event-log tag.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Error.getInstance() },
		      context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, customData);
	}

	public TranExtractNoMatchingTransFound(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}

	public TranExtractNoMatchingTransFound(Object[] detail)
	{
		this(null, detail, null);
	}

	public TranExtractNoMatchingTransFound(Object[] detail, byte[] customData)
	{
		this(null, detail, customData);
	}

	/**
	 * An AContext[] argument resolves here instead of to the Object[] overload, because array
	 * covariance makes AContext[] the more specific type.
	 */
	public TranExtractNoMatchingTransFound(AContext[] context)
	{
		this(context, null, null);
	}

	public TranExtractNoMatchingTransFound(AContext[] context, byte[] customData)
	{
		this(context, null, customData);
	}

	public TranExtractNoMatchingTransFound(byte[] customData)
	{
		this(null, null, customData);
	}
}
