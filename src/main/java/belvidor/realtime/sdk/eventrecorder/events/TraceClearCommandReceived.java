/*
 * Builds an event record whose identity is fixed by this class: each constructor ends in the
 * three-argument one, which gives the superclass the event id, support interface, derived support
 * id, three categories and the static tables, along with caller-supplied context, detail and
 * custom data. Overloads that leave out a part pass null in its place.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.CommandReceived;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

public class TraceClearCommandReceived extends AEventRecord
{
	private final static int[]	 CLOSES						= null;
	/**
	 * Passed to the superclass unchanged by every instance, so the order of its entries is exactly
	 * what the superclass receives.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
	                                                   0, EndpointContext.class };
	private final static int[]	 CLOSES_SUPPORT_IDS			= null;
	public static final int	   EVENT_ID					= 0x40000016;
	/**
	 * Computed once from EVENT_ID when the class initialises, so it changes whenever EVENT_ID
	 * changes.
	 */
	public final static int	   SUPPORT_ID					= AEventRecord.getLowWord(EVENT_ID);
	private static final String	SUPPORT_INTERFACE			= "RealtimeSDK";

	public TraceClearCommandReceived()
	{
		this(null, null, null);
	}

	public TraceClearCommandReceived(AContext[] context, Object[] detail, byte[] customData)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Informational.getInstance(),
		      CommandReceived.getInstance(), LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES,
		      CLOSES, CLOSES_SUPPORT_IDS, customData);
	}

	public TraceClearCommandReceived(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}

	public TraceClearCommandReceived(Object[] detail)
	{
		this(null, detail, null);
	}

	public TraceClearCommandReceived(Object[] detail, byte[] customData)
	{
		this(null, detail, customData);
	}

	/**
	 * An AContext[] argument binds here rather than to the Object[] overload, because AContext[]
	 * is the more specific type.
	 */
	public TraceClearCommandReceived(AContext[] context)
	{
		this(context, null, null);
	}

	public TraceClearCommandReceived(AContext[] context, byte[] customData)
	{
		this(context, null, customData);
	}

	public TraceClearCommandReceived(byte[] customData)
	{
		this(null, null, customData);
	}
}
