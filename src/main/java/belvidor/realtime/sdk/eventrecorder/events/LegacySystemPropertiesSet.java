package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * 
 * The system properties file could not be set
 * 
 * 
 * EVENT_ID: LegacySystemPropertiesSet
 * 
 * INTERFACE: RealtimeSDK
 * 
 * SHORT_DESCRIPTION: |An attempt to read the system properties file failed.
 * 
 * NARRATIVE: |Reason: {0}
 * 
 * NEXT_ACTION: Action required:
 *        |
 *        |1. Report the problem to your support operator.
 *        |2. Restart the IAP host after you have corrected the problem.
 * 
 * FINE_INFO:
 * 
 */
public class LegacySystemPropertiesSet extends AEventRecord
{
	// =========================================================================================================
	// class variables (must come before instance variables)
	// =========================================================================================================

	/**
	 * Specifies the event data types of the parameters passed to the constructor.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0 };

	/**
	 * The Event ID identifying this event
	 */
	public static final int EVENT_ID = 0x80000024;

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
	public LegacySystemPropertiesSet()
	{
		// Every field is passed as null, so the narrative's Reason placeholder, taken from detail
		// index 0, has no value.
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	/**
	 * The canonical constructor.
	 */
	public LegacySystemPropertiesSet(AContext[] context, Object[] detail, byte[] raw_data)
	{
		// This event has two categories, Warning and ConfigurationError. It has no
		// LegacyEventLogEvent category, unlike the other warning events in this package.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { Warning.getInstance(),
					ConfigurationError.getInstance() },
				context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, raw_data);
	}

	/**
	 * A constructor.
	 */
	public LegacySystemPropertiesSet(AContext[] context, Object[] detail)
	{
		// This overload adds no raw data and keeps the caller's context and detail.
		this(context, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public LegacySystemPropertiesSet(Object[] detail)
	{
		// This overload attaches no context. detail[0] supplies the reason text shown in the
		// narrative.
		this((AContext[]) null, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public LegacySystemPropertiesSet(Object[] detail, byte[] raw_data)
	{
		// This overload passes detail and raw data through and attaches no context.
		this((AContext[]) null, detail, raw_data);
	}

	/**
	 * A constructor.
	 */
	public LegacySystemPropertiesSet(AContext[] context)
	{
		// This overload passes context only. With null detail, source index 0 has nothing to
		// resolve.
		this(context, (Object[]) null, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public LegacySystemPropertiesSet(AContext[] context, byte[] raw_data)
	{
		// This overload passes context and raw data, with null detail.
		this(context, (Object[]) null, raw_data);
	}

	/**
	 * A constructor.
	 */
	public LegacySystemPropertiesSet(byte[] raw_data)
	{
		// This overload passes only raw data. Context and detail are null.
		this((AContext[]) null, (Object[]) null, raw_data);
	}
}
