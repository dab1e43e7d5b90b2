/*
 * Builds a warning event for a message from the remote monitor that could not be deserialized.
 * Every constructor reaches the three-argument one, which hands AEventRecord the fixed event ID,
 * support ID, interface name, two categories and parameter sources together with the caller's
 * contexts, parameters and attached data. It declares no closing data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * An error occurred attempting to deserialize a message received from the
 * remote monitor.
 */
public class RemoteMonitorMsgDeserializationError extends AEventRecord {
	public static final int EVENT_ID = -2147474544;
	/**
	 * Calculated from EVENT_ID by AEventRecord.getLowWord at class initialization, not folded in
	 * as a compile-time constant.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final String SUPPORT_INTERFACE = "Remote Monitor";
	/**
	 * The only parameter source is the ExceptionContext class object, so the event carries no
	 * endpoint source, unlike the other remote monitor events with a context source.
	 */
	private static final Object[] PARAM_SOURCES = { ExceptionContext.class };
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
	public RemoteMonitorMsgDeserializationError(AContext[] context, Object[] parameters, byte[] attachedData) {
		// Only Warning and OperationalIssue are listed, in a fresh array per instance.
		super(EVENT_ID,
				SUPPORT_INTERFACE,
				SUPPORT_ID,
				new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance() },
				context, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, attachedData);
	}

	public RemoteMonitorMsgDeserializationError() {
		this(null, null, null);
	}

	public RemoteMonitorMsgDeserializationError(AContext[] context, Object[] parameters) {
		this(context, parameters, null);
	}

	public RemoteMonitorMsgDeserializationError(Object[] parameters, byte[] attachedData) {
		this(null, parameters, attachedData);
	}

	/**
	 * A bare null would match this form, the Object[] form and the byte[] form; the AContext[] and
	 * byte[] forms are equally specific, so the call does not compile without a cast.
	 */
	public RemoteMonitorMsgDeserializationError(AContext[] context) {
		this(context, null, null);
	}

	public RemoteMonitorMsgDeserializationError(AContext[] context, byte[] attachedData) {
		this(context, null, attachedData);
	}

	public RemoteMonitorMsgDeserializationError(Object[] parameters) {
		this(null, parameters, null);
	}

	public RemoteMonitorMsgDeserializationError(byte[] attachedData) {
		this(null, null, attachedData);
	}
}
