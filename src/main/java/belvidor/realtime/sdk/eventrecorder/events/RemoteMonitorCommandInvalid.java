/*
 * Builds a warning event for a remote monitor command that was rejected as invalid. Every
 * constructor funnels into the three-argument one, which passes the caller's contexts, parameters
 * and attached data to AEventRecord. Alongside them it passes the fixed event ID, support ID,
 * interface name, category list, parameter sources and closing data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.CommandReceived;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

/**
 * Command 'command' received from the remote monitor is invalid for specified
 * reason.
 */
public class RemoteMonitorCommandInvalid extends AEventRecord {
	public static final int EVENT_ID = -2147474542;
	/**
	 * Computed at class initialization through AEventRecord.getLowWord, so it is not a
	 * compile-time constant and changes whenever EVENT_ID changes.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final String SUPPORT_INTERFACE = "Remote Monitor";
	/**
	 * Mixes autoboxed Integer values with the EndpointContext class object; AEventRecord receives
	 * this order as is.
	 */
	private static final Object[] PARAM_SOURCES = { 0, EndpointContext.class, 1 };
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
	public RemoteMonitorCommandInvalid(AContext[] context, Object[] parameters, byte[] attachedData) {
		// A fresh category array is built on each construction, with Warning first, then
		// CommandReceived, OperationalIssue and LegacyEventLogEvent.
		super(EVENT_ID,
				SUPPORT_INTERFACE,
				SUPPORT_ID,
				new ACategory[] { Warning.getInstance(), CommandReceived.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() },
				context, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, attachedData);
	}

	public RemoteMonitorCommandInvalid() {
		this(null, null, null);
	}

	public RemoteMonitorCommandInvalid(AContext[] context, Object[] parameters) {
		this(context, parameters, null);
	}

	public RemoteMonitorCommandInvalid(Object[] parameters, byte[] attachedData) {
		this(null, parameters, attachedData);
	}

	/**
	 * A bare null argument, as in new RemoteMonitorCommandInvalid(null), does not compile because
	 * the AContext[] and byte[] forms are equally specific, so the null must be cast.
	 */
	public RemoteMonitorCommandInvalid(AContext[] context) {
		this(context, null, null);
	}

	public RemoteMonitorCommandInvalid(AContext[] context, byte[] attachedData) {
		this(context, null, attachedData);
	}

	public RemoteMonitorCommandInvalid(Object[] parameters) {
		this(null, parameters, null);
	}

	public RemoteMonitorCommandInvalid(byte[] attachedData) {
		this(null, null, attachedData);
	}
}
