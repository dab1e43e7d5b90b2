/*
 * Creates an event record whose event id, support interface and categories are set by this class,
 * so the caller supplies only context, detail and custom data. The seven shorter constructors all
 * forward to the three-argument one and pass null for whatever they leave out. As a result, every
 * construction reaches the superclass with the same ten arguments in the same order.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.CommandReceived;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

public class TraceNewCommandReceived extends AEventRecord
{
	private final static int[]	 CLOSES						= null;
	/**
	 * An integer entry followed by a context class, handed to the superclass in this order.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
	                                                   0, EndpointContext.class };
	private final static int[]	 CLOSES_SUPPORT_IDS			= null;
	public static final int	   EVENT_ID					= 0x40000023;
	public final static int	   SUPPORT_ID					= AEventRecord.getLowWord(EVENT_ID);
	private static final String	SUPPORT_INTERFACE			= "RealtimeSDK";

	public TraceNewCommandReceived()
	{
		this(null, null, null);
	}

	public TraceNewCommandReceived(AContext[] context, Object[] detail, byte[] customData)
	{
		// Each instance gets a new category array listing informational, command-received and
		// legacy event-log, in that order.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Informational.getInstance(),
		      CommandReceived.getInstance(), LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES,
		      CLOSES, CLOSES_SUPPORT_IDS, customData);
	}

	public TraceNewCommandReceived(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}

	public TraceNewCommandReceived(Object[] detail)
	{
		this(null, detail, null);
	}

	public TraceNewCommandReceived(Object[] detail, byte[] customData)
	{
		this(null, detail, customData);
	}

	/**
	 * A call with a bare null does not compile without a cast, because this overload and the
	 * byte[] one are equally specific.
	 */
	public TraceNewCommandReceived(AContext[] context)
	{
		this(context, null, null);
	}

	public TraceNewCommandReceived(AContext[] context, byte[] customData)
	{
		this(context, null, customData);
	}

	public TraceNewCommandReceived(byte[] customData)
	{
		this(null, null, customData);
	}
}
