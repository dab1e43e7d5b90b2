/*
 * Builds the error event recorded when the remote trace client disconnects;
 * RemoteTraceClientConnected names this event in its closing data. Convenience constructors pass
 * null for omitted arguments to the three-argument constructor. That constructor forwards this
 * class's fixed identifiers, categories and parameter sources to AEventRecord with the caller's
 * data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 * Disconnected from the remote trace client.
 */
public class RemoteTraceClientDisconnected extends AEventRecord {
	/**
	 * RemoteTraceClientConnected repeats this value as a literal in CLOSES, so a change here must
	 * be mirrored there.
	 */
	public static final int EVENT_ID = -1073732823;
	/**
	 * RemoteTraceClientConnected reads this field during its own static initialization, which
	 * initializes this class first.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	/**
	 * The ApplicationContext class object is followed by an autoboxed Integer.
	 */
	private static final Object[] PARAM_SOURCES = { ApplicationContext.class, 0 };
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
	public RemoteTraceClientDisconnected(AContext[] context, Object[] parameters, byte[] attachedData) {
		// Error is fully qualified so that java.lang.Error, implicitly imported, is not used; the
		// category array is rebuilt per instance.
		super(EVENT_ID,
				SUPPORT_INTERFACE,
				SUPPORT_ID,
				new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(),
						RemoteDisconnected.getInstance() }, context, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, attachedData);
	}

	public RemoteTraceClientDisconnected() {
		this(null, null, null);
	}

	public RemoteTraceClientDisconnected(AContext[] context, Object[] parameters) {
		this(context, parameters, null);
	}

	public RemoteTraceClientDisconnected(Object[] parameters, byte[] attachedData) {
		this(null, parameters, attachedData);
	}

	/**
	 * Pass a cast null, since a bare null matches several single-array constructors ambiguously.
	 */
	public RemoteTraceClientDisconnected(AContext[] context) {
		this(context, null, null);
	}

	public RemoteTraceClientDisconnected(AContext[] context, byte[] attachedData) {
		this(context, null, attachedData);
	}

	public RemoteTraceClientDisconnected(Object[] parameters) {
		this(null, parameters, null);
	}

	public RemoteTraceClientDisconnected(byte[] attachedData) {
		this(null, null, attachedData);
	}
}
