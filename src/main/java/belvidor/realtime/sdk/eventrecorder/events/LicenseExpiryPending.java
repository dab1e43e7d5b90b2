package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * 
 * The license for the application is expiring soon. Please acquire a new license to continue using it.
 * 
 * 
 * EVENT_ID: LicenseExpiryPending
 * 
 * INTERFACE: RealtimeSDK
 * 
 * SHORT_DESCRIPTION: |The RealtimeSDK detected that the license is expiring on the given date.
 * 
 * NARRATIVE: |The license {0} for application {1} is expiring on {2}.
 * 
 * NEXT_ACTION: Acquire a new license.
 * 
 * FINE_INFO:
 * 
 */
public class LicenseExpiryPending extends AEventRecord
{
	// =========================================================================================================
	// class variables (must come before instance variables)
	// =========================================================================================================

	/**
	 * Specifies the event data types of the parameters passed to the constructor.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0, 1 };

	/**
	 * The Event ID identifying this event
	 */
	public static final int EVENT_ID = 0x8000026D;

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
	public LicenseExpiryPending()
	{
		// Every field is passed as null, so detail entries 0 and 1 are absent.
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	/**
	 * The canonical constructor.
	 */
	public LicenseExpiryPending(AContext[] context, Object[] detail, byte[] raw_data)
	{
		// The categories are Warning, SystemicAlert and OperationalIssue, and PARAM_SOURCES lists
		// detail indexes 0 and 1 only. The narrative refers to a {2} that no source entry
		// supplies.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { Warning.getInstance(),
					SystemicAlert.getInstance(),
					OperationalIssue.getInstance() },
				context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, raw_data);
	}

	/**
	 * A constructor.
	 */
	public LicenseExpiryPending(AContext[] context, Object[] detail)
	{
		// This overload adds no raw data and keeps the caller's context and detail.
		this(context, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public LicenseExpiryPending(Object[] detail)
	{
		// This overload attaches no context. Detail supplies the mapped entries 0 and 1.
		this((AContext[]) null, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public LicenseExpiryPending(Object[] detail, byte[] raw_data)
	{
		// This overload passes detail and raw data through and attaches no context.
		this((AContext[]) null, detail, raw_data);
	}

	/**
	 * A constructor.
	 */
	public LicenseExpiryPending(AContext[] context)
	{
		// This overload passes context only, with null detail.
		this(context, (Object[]) null, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public LicenseExpiryPending(AContext[] context, byte[] raw_data)
	{
		// This overload passes context and raw data, with null detail.
		this(context, (Object[]) null, raw_data);
	}

	/**
	 * A constructor.
	 */
	public LicenseExpiryPending(byte[] raw_data)
	{
		// This overload passes only raw data. Context and detail are null.
		this((AContext[]) null, (Object[]) null, raw_data);
	}
}
