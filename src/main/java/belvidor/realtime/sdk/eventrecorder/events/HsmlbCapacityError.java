package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**
 * Event record for an HSM Load Balancer capacity error.
 */

public class HsmlbCapacityError extends AEventRecord {
	/**
	 * There is a single parameter, read from details[0].
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0 };

	public static final int EVENT_ID = 0xc00005dc;
	/**
	 * The low word of 0xc00005dc gives 0x05dc, the lowest id among these HSM Load Balancer events.
	 */
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;

	private static final String SUPPORT_INTERFACE = "HSM Load Balancer";

	/**
	 * Creates HsmlbCapacityError Event Record.
	 */

	public HsmlbCapacityError() {
		this(null, null, null);
	}

	/**
	 * Creates HsmlbCapacityError Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 */

	public HsmlbCapacityError(AContext[] contexts, Object[] details) {
		this(contexts, details, null);
	}

	/**
	 * Creates HsmlbCapacityError Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 * @param userData
	 *            - an array of type byte or null.
	 */

	public HsmlbCapacityError(AContext[] contexts, Object[] details,
			byte[] userData) {

		// It uses the same Error/OperationalIssue/LegacyEventLogEvent set as the poll command
		// failure.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				OperationalIssue.getInstance(),
				LegacyEventLogEvent.getInstance() }, contexts, details,
				PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, userData);
	}

	public HsmlbCapacityError(AContext[] contexts) {
		this(contexts, null, null);
	}

	public HsmlbCapacityError(AContext[] contexts, byte[] userData) {
		this(contexts, null, userData);
	}

	/**
	 * This is the usual entry point, because the only parameter comes from the details.
	 */
	public HsmlbCapacityError(Object[] details) {
		this(null, details, null);
	}

	public HsmlbCapacityError(Object[] details, byte[] userData) {
		this(null, details, userData);
	}

	public HsmlbCapacityError(byte[] userData) {
		this(null, null, userData);
	}
}
