package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * 
 * Key:<p>
 *  $XML_FILENAME$: XML filename where the mapping error has occurred.
 *  $FIELD_NUMBER$: Field number where the mapping error has occurred.<p>
 * Unable to parse IccToMsgXmlFile AcquirerIccMap in the XML file, due to mapping error in the field.
 * 
 * 
 * EVENT_ID: LegacyIccDataMappingError
 * 
 * INTERFACE: Transaction Manager
 * 
 * SHORT_DESCRIPTION: Unable to parse IccToMsgXmlFile AcquirerIccMap in the XML file, due to mapping error in the field.
 * 
 * NARRATIVE: |XML file contains incorrect mapping information
 * 
 * NEXT_ACTION: Check the mapping parameters in IccToMsgXmlFile AcquirerIccMap filed in the XML file
 * 
 * FINE_INFO: 
 * 
 */
public class LegacyIccDataMappingError extends AEventRecord
{
	// =========================================================================================================
	// class variables (must come before instance variables)
	// =========================================================================================================

	/**
	 * Specifies the event data types of the parameters passed to the constructor.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { MessageContext.class };

	/**
	 * The Event ID identifying this event
	 */
	public static final int EVENT_ID = 0x800013C8;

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
	private static final String SUPPORT_INTERFACE = "Transaction Manager";

	// =========================================================================================================
	// constructors
	// =========================================================================================================

	/**
	 * The no-args constructor.
	 */
	public LegacyIccDataMappingError()
	{
		// Every field is passed as null. The only source entry, MessageContext, then has no
		// context to read.
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	/**
	 * The canonical constructor.
	 */
	public LegacyIccDataMappingError(AContext[] context, Object[] detail, byte[] raw_data)
	{
		// This event has two categories, Warning and LegacyEventLogEvent, and unlike its
		// neighbours no ConfigurationError. SUPPORT_INTERFACE is "Transaction Manager", not
		// "RealtimeSDK".
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { Warning.getInstance(),
					LegacyEventLogEvent.getInstance() },
				context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, raw_data);
	}

	/**
	 * A constructor.
	 */
	public LegacyIccDataMappingError(AContext[] context, Object[] detail)
	{
		// This overload adds no raw data and keeps the caller's context and detail.
		this(context, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public LegacyIccDataMappingError(Object[] detail)
	{
		// This overload attaches no context, so the MessageContext source stays unfilled.
		this((AContext[]) null, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public LegacyIccDataMappingError(Object[] detail, byte[] raw_data)
	{
		// This overload passes detail and raw data through and attaches no context.
		this((AContext[]) null, detail, raw_data);
	}

	/**
	 * A constructor.
	 */
	public LegacyIccDataMappingError(AContext[] context)
	{
		// This overload passes context only. PARAM_SOURCES looks for a MessageContext among the
		// supplied contexts.
		this(context, (Object[]) null, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public LegacyIccDataMappingError(AContext[] context, byte[] raw_data)
	{
		// This overload passes context and raw data, with null detail.
		this(context, (Object[]) null, raw_data);
	}

	/**
	 * A constructor.
	 */
	public LegacyIccDataMappingError(byte[] raw_data)
	{
		// This overload passes only raw data. Context and detail are null.
		this((AContext[]) null, (Object[]) null, raw_data);
	}
}
