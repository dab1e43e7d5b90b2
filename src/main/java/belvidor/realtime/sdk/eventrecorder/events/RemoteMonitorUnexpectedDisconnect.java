/*
 * Builds the error event recorded when the remote monitor connection ends unexpectedly.
 * Convenience constructors fill missing arguments with null and delegate to the three-argument
 * constructor, which hands AEventRecord the fixed identifiers, the "Remote Monitor" interface
 * name, three categories and the EndpointContext parameter source. It declares no closing data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

/**
 * Connection to remote monitor disconnected unexpectedly.
 */
public class RemoteMonitorUnexpectedDisconnect extends AEventRecord {
	/**
	 * This differs from RemoteMonitorDisconnected.EVENT_ID, the only value in
	 * RemoteMonitorConnected's CLOSES array, so this event is not among those that array names.
	 */
	public static final int EVENT_ID = -1073732722;
	/**
	 * Evaluated at class initialization through AEventRecord.getLowWord, so it tracks EVENT_ID.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final String SUPPORT_INTERFACE = "Remote Monitor";
	private static final Object[] PARAM_SOURCES = { EndpointContext.class };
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
	public RemoteMonitorUnexpectedDisconnect(AContext[] context, Object[] parameters, byte[] attachedData) {
		// The categories are Error, fully qualified to avoid java.lang.Error, then SoftwareError
		// and RemoteDisconnected.
		super(EVENT_ID,
				SUPPORT_INTERFACE,
				SUPPORT_ID,
				new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SoftwareError.getInstance(), RemoteDisconnected.getInstance() },
				context, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, attachedData);
	}

	public RemoteMonitorUnexpectedDisconnect() {
		this(null, null, null);
	}

	public RemoteMonitorUnexpectedDisconnect(AContext[] context, Object[] parameters) {
		this(context, parameters, null);
	}

	public RemoteMonitorUnexpectedDisconnect(Object[] parameters, byte[] attachedData) {
		this(null, parameters, attachedData);
	}

	/**
	 * A bare null is ambiguous among the single-array constructors, so the argument must be typed.
	 */
	public RemoteMonitorUnexpectedDisconnect(AContext[] context) {
		this(context, null, null);
	}

	public RemoteMonitorUnexpectedDisconnect(AContext[] context, byte[] attachedData) {
		this(context, null, attachedData);
	}

	public RemoteMonitorUnexpectedDisconnect(Object[] parameters) {
		this(null, parameters, null);
	}

	public RemoteMonitorUnexpectedDisconnect(byte[] attachedData) {
		this(null, null, attachedData);
	}
}
