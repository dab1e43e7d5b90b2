/*
 * Builds an informational event recording that a command arrived from the remote monitor. Each
 * convenience constructor fills omitted arguments with null and delegates to the three-argument
 * constructor. That constructor hands AEventRecord this class's fixed event ID, support ID,
 * "Remote Monitor" interface name, categories and parameter sources, followed by the caller's
 * data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.CommandReceived;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

/**
 * A command 'command' message was received from the remote monitor.
 */
public class RemoteMonitorCommandReceived extends AEventRecord {
	public static final int EVENT_ID = 1073750929;
	/**
	 * Derived at class initialization from EVENT_ID by AEventRecord.getLowWord, so editing
	 * EVENT_ID also moves this value.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final String SUPPORT_INTERFACE = "Remote Monitor";
	/**
	 * The integers are autoboxed to Integer because the array is Object[]; the EndpointContext
	 * class object sits between them in the order AEventRecord receives.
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
	public RemoteMonitorCommandReceived(AContext[] context, Object[] parameters, byte[] attachedData) {
		// The category list differs from the invalid-command event only in leading with
		// Informational rather than Warning; a new array is made per instance.
		super(EVENT_ID,
				SUPPORT_INTERFACE,
				SUPPORT_ID,
				new ACategory[] { Informational.getInstance(), CommandReceived.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() },
				context, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, attachedData);
	}

	public RemoteMonitorCommandReceived() {
		this(null, null, null);
	}

	public RemoteMonitorCommandReceived(AContext[] context, Object[] parameters) {
		this(context, parameters, null);
	}

	public RemoteMonitorCommandReceived(Object[] parameters, byte[] attachedData) {
		this(null, parameters, attachedData);
	}

	public RemoteMonitorCommandReceived(AContext[] context) {
		this(context, null, null);
	}

	/**
	 * Calling new RemoteMonitorCommandReceived(context, null) is ambiguous between this form and
	 * the AContext[], Object[] form, so the null needs a cast to pick one.
	 */
	public RemoteMonitorCommandReceived(AContext[] context, byte[] attachedData) {
		this(context, null, attachedData);
	}

	public RemoteMonitorCommandReceived(Object[] parameters) {
		this(null, parameters, null);
	}

	public RemoteMonitorCommandReceived(byte[] attachedData) {
		this(null, null, attachedData);
	}
}
