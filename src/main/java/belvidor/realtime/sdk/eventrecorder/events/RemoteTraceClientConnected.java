/*
 * Builds the informational event recorded when a remote trace client connects. It carries closing
 * data naming RemoteTraceClientDisconnected, passed to AEventRecord together with the fixed ID,
 * "RealtimeSDK" interface name, categories and ApplicationContext parameter source. Every
 * convenience constructor fills omitted arguments with null and chains to the three-argument
 * constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 * Connected to a remote trace client. This event is closed by
 * RemoteTraceClientDisconnected.
 */
public class RemoteTraceClientConnected extends AEventRecord {
	public static final int EVENT_ID = 1073750824;
	/**
	 * Derived from EVENT_ID through AEventRecord.getLowWord during class initialization.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	/**
	 * The only parameter source is the ApplicationContext class object.
	 */
	private static final Object[] PARAM_SOURCES = { ApplicationContext.class };
	/**
	 * Matches RemoteTraceClientDisconnected.EVENT_ID only as a copied literal, so the two must be
	 * kept equal by hand.
	 */
	private static final int[] CLOSES = { -1073732823 };
	/**
	 * Reading this computed field initializes RemoteTraceClientDisconnected first. It pairs by
	 * position with CLOSES, so both arrays need the same length and order.
	 */
	private static final int[] CLOSES_SUPPORT_IDS = { RemoteTraceClientDisconnected.SUPPORT_ID };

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
	public RemoteTraceClientConnected(AContext[] context, Object[] parameters, byte[] attachedData) {
		// Informational, OperationalIssue and Connected are listed in a fresh array per instance.
		super(EVENT_ID,
				SUPPORT_INTERFACE,
				SUPPORT_ID,
				new ACategory[] { Informational.getInstance(), OperationalIssue.getInstance(), Connected.getInstance() },
				context, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, attachedData);
	}

	public RemoteTraceClientConnected() {
		this(null, null, null);
	}

	public RemoteTraceClientConnected(AContext[] context, Object[] parameters) {
		this(context, parameters, null);
	}

	public RemoteTraceClientConnected(Object[] parameters, byte[] attachedData) {
		this(null, parameters, attachedData);
	}

	/**
	 * A bare null argument is ambiguous here and needs a cast to the intended array type.
	 */
	public RemoteTraceClientConnected(AContext[] context) {
		this(context, null, null);
	}

	public RemoteTraceClientConnected(AContext[] context, byte[] attachedData) {
		this(context, null, attachedData);
	}

	public RemoteTraceClientConnected(Object[] parameters) {
		this(null, parameters, null);
	}

	public RemoteTraceClientConnected(byte[] attachedData) {
		this(null, null, attachedData);
	}
}
