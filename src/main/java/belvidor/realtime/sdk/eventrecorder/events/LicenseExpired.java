package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 * 
 * The license for the application identified by {0} has expired since the expiry date {1}. Please acquire a new license to continue using the {2}.
 * 
 * 
 * EVENT_ID: LicenseExpired
 * 
 * INTERFACE: RealtimeSDK
 * 
 * SHORT_DESCRIPTION: |The RealtimeSDK detected that the license has expired.
 * 
 * NARRATIVE: |Reason:
 *        |
 *        |1) The license {0} for application {1} has expired on expiration date {2}.
 *        |2) The identity of the application could not be determined at this stage. The {3} detected that the license has expired.
 * 
 * NEXT_ACTION: Action required:
 *        |
 *        |1) Acquire a new license.
 *        |2) After you have the new license, restart the {4}.
 * 
 * FINE_INFO:
 * 
 */
public class LicenseExpired extends AEventRecord
{
	// =========================================================================================================
	// class variables (must come before instance variables)
	// =========================================================================================================

	/**
	 * Specifies the event data types of the parameters passed to the constructor.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0, 1, ApplicationContext.class };

	/**
	 * The Event ID identifying this event
	 */
	public static final int EVENT_ID = 0xC000026B;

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
	public LicenseExpired()
	{
		// Every field is passed as null, so neither detail entry, which PARAM_SOURCES maps from
		// indexes 0 and 1, nor the ApplicationContext has a value.
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	/**
	 * The canonical constructor.
	 */
	public LicenseExpired(AContext[] context, Object[] detail, byte[] raw_data)
	{
		// The first category is written with its full class name because an unqualified Error
		// would resolve to java.lang.Error. This event carries Error where LicenseExpiryPending
		// carries Warning. PARAM_SOURCES maps detail 0 and 1, then an ApplicationContext.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
					SystemicAlert.getInstance(),
					OperationalIssue.getInstance() },
				context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, raw_data);
	}

	/**
	 * A constructor.
	 */
	public LicenseExpired(AContext[] context, Object[] detail)
	{
		// This overload adds no raw data and keeps the caller's context and detail.
		this(context, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public LicenseExpired(Object[] detail)
	{
		// This overload attaches no context, so the ApplicationContext source stays unfilled.
		this((AContext[]) null, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public LicenseExpired(Object[] detail, byte[] raw_data)
	{
		// This overload passes detail and raw data through and attaches no context.
		this((AContext[]) null, detail, raw_data);
	}

	/**
	 * A constructor.
	 */
	public LicenseExpired(AContext[] context)
	{
		// This overload passes context only. The numeric source entries have no detail to read.
		this(context, (Object[]) null, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public LicenseExpired(AContext[] context, byte[] raw_data)
	{
		// This overload passes context and raw data, with null detail.
		this(context, (Object[]) null, raw_data);
	}

	/**
	 * A constructor.
	 */
	public LicenseExpired(byte[] raw_data)
	{
		// This overload passes only raw data. Context and detail are null.
		this((AContext[]) null, (Object[]) null, raw_data);
	}
}
