/*
 * Builds the informational event recorded when a connection to a remote monitor is made. It is the
 * one remote monitor event here that declares closing data: CLOSES and CLOSES_SUPPORT_IDS name
 * RemoteMonitorDisconnected and are passed to AEventRecord with the other fixed fields. All
 * constructors delegate to the three-argument one.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

/**
 * Connected to a remote monitor. This event is closed by
 * RemoteMonitorDisconnected.
 */
public class RemoteMonitorConnected extends AEventRecord {
	public static final int EVENT_ID = 1073750924;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final String SUPPORT_INTERFACE = "Remote Monitor";
	/**
	 * The only parameter source is the EndpointContext class object.
	 */
	private static final Object[] PARAM_SOURCES = { EndpointContext.class };
	/**
	 * The literal equals RemoteMonitorDisconnected.EVENT_ID but is not linked to that constant, so
	 * a change to either must be copied to the other by hand.
	 */
	private static final int[] CLOSES = { -1073732723 };
	/**
	 * Reading RemoteMonitorDisconnected.SUPPORT_ID, which is computed rather than constant,
	 * initializes that class first. The entry lines up position by position with CLOSES, so both
	 * arrays must keep the same length and order.
	 */
	private static final int[] CLOSES_SUPPORT_IDS = { RemoteMonitorDisconnected.SUPPORT_ID };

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
	public RemoteMonitorConnected(AContext[] context, Object[] parameters, byte[] attachedData) {
		// Categories are Informational, OperationalIssue and Connected, in a new array per
		// instance.
		super(EVENT_ID,
				SUPPORT_INTERFACE,
				SUPPORT_ID,
				new ACategory[] { Informational.getInstance(), OperationalIssue.getInstance(), Connected.getInstance() },
				context, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, attachedData);
	}

	public RemoteMonitorConnected() {
		this(null, null, null);
	}

	public RemoteMonitorConnected(AContext[] context, Object[] parameters) {
		this(context, parameters, null);
	}

	public RemoteMonitorConnected(Object[] parameters, byte[] attachedData) {
		this(null, parameters, attachedData);
	}

	/**
	 * A bare null argument is ambiguous among the single-array constructors and needs a cast.
	 */
	public RemoteMonitorConnected(AContext[] context) {
		this(context, null, null);
	}

	public RemoteMonitorConnected(AContext[] context, byte[] attachedData) {
		this(context, null, attachedData);
	}

	public RemoteMonitorConnected(Object[] parameters) {
		this(null, parameters, null);
	}

	public RemoteMonitorConnected(byte[] attachedData) {
		this(null, null, attachedData);
	}
}
