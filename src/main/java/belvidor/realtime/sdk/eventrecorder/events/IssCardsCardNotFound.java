package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;

/**
 * 
 * No issuer was found by the ISS-CARDS plugin for the Track 2 data on a card.
 * 
 * 
 * EVENT_ID: IssCardsCardNotFound
 * 
 * INTERFACE: RealtimeSDK
 * 
 * SHORT_DESCRIPTION: No issuer was found by the ISS-PAN plugin for the PAN on a card
 *                   
 * NARRATIVE: |No issuer was found by the ISS-CARDS plugin for PAN ''{0}''. 
 *        |The card is invalid.
 * 
 * NEXT_ACTION: Action Required: <ol><li>Report the problem to your support operator.</li><li>Restart the ASI after you have provided a suitable ISS-CARDS plugin for redeployment.</ol>
 * 
 * FINE_INFO: 
 * 
 */
public class IssCardsCardNotFound extends AEventRecord
{
	// =========================================================================================================
	// class variables (must come before instance variables)
	// =========================================================================================================

	/**
	 * Specifies the event data types of the parameters passed to the constructor.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { PanContext.class, 0, 1 };

	/**
	 * The Event ID identifying this event
	 */
	public static final int EVENT_ID = 0x80000352;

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
	public IssCardsCardNotFound()
	{
		// Every field is passed as null. The narrative's PAN placeholder then has no detail value
		// behind it.
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	/**
	 * The canonical constructor.
	 */
	public IssCardsCardNotFound(AContext[] context, Object[] detail, byte[] raw_data)
	{
		// Warning, ConfigurationError and LegacyEventLogEvent match the categories of
		// IssCardsCardInvalid. PARAM_SOURCES here is PanContext followed by detail indexes 0 and
		// 1, so detail[0] is read after the PanContext slot.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { Warning.getInstance(),
					ConfigurationError.getInstance(),
					LegacyEventLogEvent.getInstance() },
				context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, raw_data);
	}

	/**
	 * A constructor.
	 */
	public IssCardsCardNotFound(AContext[] context, Object[] detail)
	{
		// This overload adds no raw data and keeps the caller's context and detail.
		this(context, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public IssCardsCardNotFound(Object[] detail)
	{
		// This overload attaches no context, so any PAN value has to come through detail by index.
		this((AContext[]) null, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public IssCardsCardNotFound(Object[] detail, byte[] raw_data)
	{
		// This overload passes detail and raw data through and attaches no context.
		this((AContext[]) null, detail, raw_data);
	}

	/**
	 * A constructor.
	 */
	public IssCardsCardNotFound(AContext[] context)
	{
		// This overload passes context only, with null detail and null raw data.
		this(context, (Object[]) null, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public IssCardsCardNotFound(AContext[] context, byte[] raw_data)
	{
		// This overload passes context and raw data, with null detail.
		this(context, (Object[]) null, raw_data);
	}

	/**
	 * A constructor.
	 */
	public IssCardsCardNotFound(byte[] raw_data)
	{
		// This overload passes only raw data. Context and detail are null.
		this((AContext[]) null, (Object[]) null, raw_data);
	}
}
