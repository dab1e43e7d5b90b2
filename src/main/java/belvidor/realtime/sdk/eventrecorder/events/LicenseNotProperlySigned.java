package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;

/**
 * 
 * The ASI {0} license has not been digitally signed.
 * 
 * 
 * EVENT_ID: LicenseNotProperlySigned
 * 
 * INTERFACE: RealtimeSDK
 * 
 * SHORT_DESCRIPTION: Realtime SDK will not run as the installed license has not been signed.
 * 
 * NARRATIVE: |Reason:
 *        |{1}
 * 
 * NEXT_ACTION: Immediately notify your helpdesk.
 * 
 * FINE_INFO: 
 * 
 */
public class LicenseNotProperlySigned extends AEventRecord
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
	public static final int EVENT_ID = 0xC000026A;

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
	public LicenseNotProperlySigned()
	{
		// Every field is passed as null, so detail index 0, the only source entry, has no value.
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	/**
	 * The canonical constructor.
	 */
	public LicenseNotProperlySigned(AContext[] context, Object[] detail, byte[] raw_data)
	{
		// The first category is written with its full class name because an unqualified Error
		// would resolve to java.lang.Error. PARAM_SOURCES maps only detail index 0, while the
		// narrative shows {1}.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
					SystemicAlert.getInstance(),
					OperationalIssue.getInstance() },
				context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, raw_data);
	}

	/**
	 * A constructor.
	 */
	public LicenseNotProperlySigned(AContext[] context, Object[] detail)
	{
		// This overload adds no raw data and keeps the caller's context and detail.
		this(context, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public LicenseNotProperlySigned(Object[] detail)
	{
		// This overload attaches no context. detail[0] is the one mapped entry.
		this((AContext[]) null, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public LicenseNotProperlySigned(Object[] detail, byte[] raw_data)
	{
		// This overload passes detail and raw data through and attaches no context.
		this((AContext[]) null, detail, raw_data);
	}

	/**
	 * A constructor.
	 */
	public LicenseNotProperlySigned(AContext[] context)
	{
		// This overload passes context only, with null detail.
		this(context, (Object[]) null, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public LicenseNotProperlySigned(AContext[] context, byte[] raw_data)
	{
		// This overload passes context and raw data, with null detail.
		this(context, (Object[]) null, raw_data);
	}

	/**
	 * A constructor.
	 */
	public LicenseNotProperlySigned(byte[] raw_data)
	{
		// This overload passes only raw data. Context and detail are null.
		this((AContext[]) null, (Object[]) null, raw_data);
	}
}
