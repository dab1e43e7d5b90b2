package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * Event record for a late response received by the HSM Load Balancer.
 */

public class HsmlbLateResponse extends AEventRecord {
	/**
	 * There is a single parameter, taken from details[0].
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0 };

	/**
	 * The high bits differ from the error events (0x8... against 0xc...), which matches the
	 * Warning category used below.
	 */
	public static final int EVENT_ID = 0x800005dd;
	/**
	 * The low word of 0x800005dd gives 0x05dd.
	 */
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;

	private static final String SUPPORT_INTERFACE = "HSM Load Balancer";

	/**
	 * Creates HsmlbLateResponse Event Record.
	 */

	public HsmlbLateResponse() {
		this(null, null, null);
	}

	/**
	 * Creates HsmlbLateResponse Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 */

	public HsmlbLateResponse(AContext[] contexts, Object[] details) {
		this(contexts, details, null);
	}

	/**
	 * Creates HsmlbLateResponse Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 * @param userData
	 *            - an array of type byte or null.
	 */

	public HsmlbLateResponse(AContext[] contexts, Object[] details,
			byte[] userData) {

		// Warning comes first instead of Error, so this event reads as a warning.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
				Warning.getInstance(), OperationalIssue.getInstance(),
				LegacyEventLogEvent.getInstance() }, contexts, details,
				PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, userData);
	}

	public HsmlbLateResponse(AContext[] contexts) {
		this(contexts, null, null);
	}

	public HsmlbLateResponse(AContext[] contexts, byte[] userData) {
		this(contexts, null, userData);
	}

	/**
	 * The only parameter comes from the details, so this overload is enough.
	 */
	public HsmlbLateResponse(Object[] details) {
		this(null, details, null);
	}

	public HsmlbLateResponse(Object[] details, byte[] userData) {
		this(null, details, userData);
	}

	public HsmlbLateResponse(byte[] userData) {
		this(null, null, userData);
	}
}
