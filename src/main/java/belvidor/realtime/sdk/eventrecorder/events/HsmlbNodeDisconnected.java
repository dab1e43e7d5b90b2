package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.contexts.HsmContext;

/**
 * Event record for an HSM node disconnected from the HSM Load Balancer.
 */

public class HsmlbNodeDisconnected extends AEventRecord {
	/**
	 * The only parameter comes from the HsmContext.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { HsmContext.class };

	/**
	 * The low word of 0xc00005e4 gives 0x05e4, one below the connected event's 0x05e5.
	 */
	public static final int EVENT_ID = 0xc00005e4;
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);

	/**
	 * This event does not close HsmlbNodeConnected, so the two events are recorded independently.
	 */
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;

	private static final String SUPPORT_INTERFACE = "HSM Load Balancer";

	/**
	 * Creates HsmlbNodeDisconnected Event Record.
	 */

	public HsmlbNodeDisconnected() {
		this(null, null, null);
	}

	/**
	 * Creates HsmlbNodeDisconnected Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 */

	public HsmlbNodeDisconnected(AContext[] contexts, Object[] details) {
		this(contexts, details, null);
	}

	/**
	 * Creates HsmlbNodeDisconnected Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 * @param userData
	 *            - an array of type byte or null.
	 */

	public HsmlbNodeDisconnected(AContext[] contexts, Object[] details,
			byte[] userData) {

		// This event has four categories. RemoteDisconnected marks the far end as the side that
		// dropped.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				OperationalIssue.getInstance(),
				RemoteDisconnected.getInstance(),
				LegacyEventLogEvent.getInstance() }, contexts, details,
				PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, userData);
	}

	public HsmlbNodeDisconnected(AContext[] contexts) {
		this(contexts, null, null);
	}

	public HsmlbNodeDisconnected(AContext[] contexts, byte[] userData) {
		this(contexts, null, userData);
	}

	/**
	 * Details alone leave the HsmContext parameter empty.
	 */
	public HsmlbNodeDisconnected(Object[] details) {
		this(null, details, null);
	}

	public HsmlbNodeDisconnected(Object[] details, byte[] userData) {
		this(null, details, userData);
	}

	public HsmlbNodeDisconnected(byte[] userData) {
		this(null, null, userData);
	}
}
