package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

/**
 * Event record for an HSM node connection established by the HSM Load
 * Balancer.
 */

public class HsmlbNodeConnected extends AEventRecord {
	/**
	 * Both parameters come from contexts, so any details passed in are not referenced by a
	 * parameter source.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { SapContext.class,
			EndpointContext.class };

	/**
	 * The 0x4... prefix goes with the Informational category, in contrast to the 0x8... warnings
	 * and 0xc... errors.
	 */
	public static final int EVENT_ID = 0x400005e5;
	/**
	 * The low word of 0x400005e5 gives 0x05e5.
	 */
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);

	/**
	 * This connect event closes nothing, even though a matching disconnect event exists.
	 */
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;

	private static final String SUPPORT_INTERFACE = "HSM Load Balancer";

	/**
	 * Creates HsmlbNodeConnected Event Record.
	 */

	public HsmlbNodeConnected() {
		this(null, null, null);
	}

	/**
	 * Creates HsmlbNodeConnected Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 */

	public HsmlbNodeConnected(AContext[] contexts, Object[] details) {
		this(contexts, details, null);
	}

	/**
	 * Creates HsmlbNodeConnected Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 * @param userData
	 *            - an array of type byte or null.
	 */

	public HsmlbNodeConnected(AContext[] contexts, Object[] details,
			byte[] userData) {

		// This is the only one of these events without LegacyEventLogEvent and with Connected.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
				Informational.getInstance(), OperationalIssue.getInstance(),
				Connected.getInstance() }, contexts, details, PARAM_SOURCES,
				CLOSES, CLOSES_SUPPORT_IDS, userData);
	}

	public HsmlbNodeConnected(AContext[] contexts) {
		this(contexts, null, null);
	}

	public HsmlbNodeConnected(AContext[] contexts, byte[] userData) {
		this(contexts, null, userData);
	}

	/**
	 * Passing details alone supplies neither context parameter.
	 */
	public HsmlbNodeConnected(Object[] details) {
		this(null, details, null);
	}

	public HsmlbNodeConnected(Object[] details, byte[] userData) {
		this(null, details, userData);
	}

	public HsmlbNodeConnected(byte[] userData) {
		this(null, null, userData);
	}
}
