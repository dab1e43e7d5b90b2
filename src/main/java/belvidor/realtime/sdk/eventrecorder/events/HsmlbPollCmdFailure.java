package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * Event record for a failed HSM Load Balancer poll command.
 */

public class HsmlbPollCmdFailure extends AEventRecord {
	/**
	 * The only parameter comes from the ExceptionContext, which carries the failure.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { ExceptionContext.class };

	/**
	 * The low word of 0xc00005e2 gives 0x05e2.
	 */
	public static final int EVENT_ID = 0xc00005e2;
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;

	private static final String SUPPORT_INTERFACE = "HSM Load Balancer";

	/**
	 * Creates HsmlbPollCmdFailure Event Record.
	 */

	public HsmlbPollCmdFailure() {
		this(null, null, null);
	}

	/**
	 * Creates HsmlbPollCmdFailure Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 */

	public HsmlbPollCmdFailure(AContext[] contexts, Object[] details) {
		this(contexts, details, null);
	}

	/**
	 * Creates HsmlbPollCmdFailure Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 * @param userData
	 *            - an array of type byte or null.
	 */

	public HsmlbPollCmdFailure(AContext[] contexts, Object[] details,
			byte[] userData) {

		// It uses the same categories as HsmlbCapacityError.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				OperationalIssue.getInstance(),
				LegacyEventLogEvent.getInstance() }, contexts, details,
				PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, userData);
	}

	/**
	 * This overload must be given an ExceptionContext for the single parameter to have a value.
	 */
	public HsmlbPollCmdFailure(AContext[] contexts) {
		this(contexts, null, null);
	}

	public HsmlbPollCmdFailure(AContext[] contexts, byte[] userData) {
		this(contexts, null, userData);
	}

	/**
	 * Details alone supply no parameter here.
	 */
	public HsmlbPollCmdFailure(Object[] details) {
		this(null, details, null);
	}

	public HsmlbPollCmdFailure(Object[] details, byte[] userData) {
		this(null, details, userData);
	}

	public HsmlbPollCmdFailure(byte[] userData) {
		this(null, null, userData);
	}
}
