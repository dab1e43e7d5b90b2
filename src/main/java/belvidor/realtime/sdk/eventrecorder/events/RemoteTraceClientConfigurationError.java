/*
 * Builds an error event for a misconfigured remote trace client. Every constructor delegates to
 * the three-argument one, which forwards the caller's contexts, parameters and attached data to
 * AEventRecord. With them go the fixed event ID, a support ID derived from it, the "RealtimeSDK"
 * interface name, the Error and ConfigurationError categories, and two integer parameter sources.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

/**
 * The remote trace client has been misconfigured.
 */
public class RemoteTraceClientConfigurationError extends AEventRecord {
	public static final int EVENT_ID = -1073732820;
	/**
	 * Computed from EVENT_ID by AEventRecord.getLowWord when the class initializes.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/**
	 * The trace client events use "RealtimeSDK" here, not the "Remote Monitor" name used by the
	 * remote monitor events.
	 */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	/**
	 * Both entries are autoboxed Integer values, with no context class.
	 */
	private static final Object[] PARAM_SOURCES = { 0, 1 };
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;

	/**
	 * Construct an event with the given default parameters
	 * 
	 * @param context
	 *            a list of contexts describing this event
	 * @param parameters
	 *            the parameters of this event
	 * @param attachedData
	 *            any attached data
	 */
	public RemoteTraceClientConfigurationError(AContext[] context, Object[] parameters, byte[] attachedData) {
		// Error is fully qualified because java.lang.Error is implicitly imported; a new category
		// array is made per instance.
		super(EVENT_ID,
				SUPPORT_INTERFACE,
				SUPPORT_ID,
				new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance() },
				context, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, attachedData);
	}

	public RemoteTraceClientConfigurationError() {
		this(null, null, null);
	}

	public RemoteTraceClientConfigurationError(AContext[] context, Object[] parameters) {
		this(context, parameters, null);
	}

	public RemoteTraceClientConfigurationError(Object[] parameters, byte[] attachedData) {
		this(null, parameters, attachedData);
	}

	public RemoteTraceClientConfigurationError(AContext[] context) {
		this(context, null, null);
	}

	/**
	 * Calling this with a bare null second argument is ambiguous with the AContext[], Object[]
	 * form, so the null must be cast.
	 */
	public RemoteTraceClientConfigurationError(AContext[] context, byte[] attachedData) {
		this(context, null, attachedData);
	}

	public RemoteTraceClientConfigurationError(Object[] parameters) {
		this(null, parameters, null);
	}

	public RemoteTraceClientConfigurationError(byte[] attachedData) {
		this(null, null, attachedData);
	}
}
