package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.contexts.Track2Context;

/**
 * 
 * The ISS-CARDS plugin could not be initialised.
 * 
 * 
 * EVENT_ID: IssCardsCardInvalid
 * 
 * INTERFACE: RealtimeSDK
 * 
 * SHORT_DESCRIPTION: ISS-CARDS Plugin could not be loaded.
 * 
 * NARRATIVE: |The ISS-CARDS was unable to be initialised.
 *        |
 *        |Reason: {0}
 *        |{1}
 * 
 * NEXT_ACTION: Action required:
 *        |
 *        |1. Report the problem to your support operator.
 *        |2. Restart the ASI after you have provided a suitable ISS-CARDS plugin for redeployment.
 * 
 * FINE_INFO:
 * 
 */
public class IssCardsCardInvalid extends AEventRecord
{
	// =========================================================================================================
	// class variables (must come before instance variables)
	// =========================================================================================================

	/**
	 * Specifies the event data types of the parameters passed to the constructor.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { PanContext.class, 0, Track2Context.class, 1, 2 };

	/**
	 * The Event ID identifying this event
	 */
	public static final int EVENT_ID = 0x80000353;

	/**
	 * The Event ID identifying this event, as understood by external agents
	 */
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);

	/**
	 * The Event IDs closed by this event
	 */
	private static final int[] CLOSES = null;

	/**
	 * The support IDs of the events closed by this event
	 */
	private static final int[] CLOSES_SUPPORT_IDS = null;

	/**
	 * The interface or sub-system on which this event occurs.
	 */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	// =========================================================================================================
	// constructors
	// =========================================================================================================

	/**
	 * The no-args constructor.
	 */
	public IssCardsCardInvalid()
	{
		// Every field is passed as null, so the record carries no context, no detail and no raw
		// data. Anything the base class reads from them has to accept null.
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	/**
	 * The canonical constructor.
	 */
	public IssCardsCardInvalid(AContext[] context, Object[] detail, byte[] raw_data)
	{
		// The categories go to the base class in this order: Warning, then ConfigurationError,
		// then LegacyEventLogEvent. PARAM_SOURCES lists two context classes (PanContext,
		// Track2Context) between the detail indexes 0, 1 and 2. Reordering that array changes
		// which detail entry each narrative placeholder receives.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { Warning.getInstance(),
					ConfigurationError.getInstance(),
					LegacyEventLogEvent.getInstance() },
				context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, raw_data);
	}

	/**
	 * A constructor.
	 */
	public IssCardsCardInvalid(AContext[] context, Object[] detail)
	{
		// This overload adds no raw data and keeps the caller's context and detail as given.
		this(context, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public IssCardsCardInvalid(Object[] detail)
	{
		// This overload attaches no context. Detail entries 0 to 2 fill the narrative by index,
		// and the context slots stay empty.
		this((AContext[]) null, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public IssCardsCardInvalid(Object[] detail, byte[] raw_data)
	{
		// This overload passes detail and raw data through unchanged and attaches no context.
		this((AContext[]) null, detail, raw_data);
	}

	/**
	 * A constructor.
	 */
	public IssCardsCardInvalid(AContext[] context)
	{
		// This overload passes context only. With null detail, the numeric entries in
		// PARAM_SOURCES have no values to resolve.
		this(context, (Object[]) null, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public IssCardsCardInvalid(AContext[] context, byte[] raw_data)
	{
		// This overload passes context and raw data, with null detail.
		this(context, (Object[]) null, raw_data);
	}

	/**
	 * A constructor.
	 */
	public IssCardsCardInvalid(byte[] raw_data)
	{
		// This overload passes only raw data. Context and detail are null.
		this((AContext[]) null, (Object[]) null, raw_data);
	}
}
