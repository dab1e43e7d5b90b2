/*
 * Builds an error event for a remote monitor configuration problem, classed under Error and
 * ConfigurationError. The convenience constructors substitute null for whatever the caller leaves
 * out and chain to the three-argument constructor, which forwards everything to AEventRecord with
 * this class's fixed identifiers.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

/**
 * A configuration error of the remote monitor has occurred.
 */
public class RemoteMonitorConfigurationError extends AEventRecord {
	public static final int EVENT_ID = -1073732721;
	/**
	 * Not a compile-time constant: it is computed from EVENT_ID by AEventRecord.getLowWord when
	 * the class initializes.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final String SUPPORT_INTERFACE = "Remote Monitor";
	/**
	 * Holds only autoboxed Integer values and no context class, unlike the endpoint-based remote
	 * monitor events.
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
	public RemoteMonitorConfigurationError(AContext[] context, Object[] parameters, byte[] attachedData) {
		// Error is fully qualified so it cannot be confused with java.lang.Error, which every Java
		// file imports implicitly.
		super(EVENT_ID,
				SUPPORT_INTERFACE,
				SUPPORT_ID,
				new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance() },
				context, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, attachedData);
	}

	public RemoteMonitorConfigurationError() {
		this(null, null, null);
	}

	public RemoteMonitorConfigurationError(AContext[] context, Object[] parameters) {
		this(context, parameters, null);
	}

	public RemoteMonitorConfigurationError(Object[] parameters, byte[] attachedData) {
		this(null, parameters, attachedData);
	}

	/**
	 * A bare null here is ambiguous with the Object[] and byte[] single-argument forms, so callers
	 * must cast it.
	 */
	public RemoteMonitorConfigurationError(AContext[] context) {
		this(context, null, null);
	}

	public RemoteMonitorConfigurationError(AContext[] context, byte[] attachedData) {
		this(context, null, attachedData);
	}

	public RemoteMonitorConfigurationError(Object[] parameters) {
		this(null, parameters, null);
	}

	public RemoteMonitorConfigurationError(byte[] attachedData) {
		this(null, null, attachedData);
	}
}
