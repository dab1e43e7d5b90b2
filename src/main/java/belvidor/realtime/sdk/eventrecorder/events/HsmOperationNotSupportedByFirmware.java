package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**
 * Event record for an HSM operation that the installed HSM firmware does not
 * support.
 */

public class HsmOperationNotSupportedByFirmware extends AEventRecord {
	/**
	 * Each entry gives the source of one event parameter, in order. An Integer indexes the details
	 * array, so 0 and 1 take details[0] and details[1].
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0, 1 };

	/**
	 * SUPPORT_ID is derived from this value, so changing it also changes the support identifier.
	 */
	public static final int EVENT_ID = 0xc00000d1;
	/**
	 * This is the low word of EVENT_ID, so the support identifier for 0xc00000d1 comes from its
	 * lower 16 bits, 0x00d1.
	 */
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);

	/**
	 * Null means this event closes no earlier events. CLOSES_SUPPORT_IDS is also null so that the
	 * two stay in step.
	 */
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;

	private static final String SUPPORT_INTERFACE = "MCM Server";

	/**
	 * Creates HsmOperationNotSupportedByFirmware Event Record.
	 */

	public HsmOperationNotSupportedByFirmware() {
		this(null, null, null);
	}

	/**
	 * Creates HsmOperationNotSupportedByFirmware Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 */

	public HsmOperationNotSupportedByFirmware(AContext[] contexts,
			Object[] details) {
		this(contexts, details, null);
	}

	/**
	 * Creates HsmOperationNotSupportedByFirmware Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 * @param userData
	 *            - an array of type byte or null.
	 */

	public HsmOperationNotSupportedByFirmware(AContext[] contexts,
			Object[] details, byte[] userData) {

		// The category order runs from severity to kind to legacy log. The subclasses keep the
		// severity first.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				OperationalIssue.getInstance(),
				LegacyEventLogEvent.getInstance() }, contexts, details,
				PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, userData);
	}

	/**
	 * The overloads below all delegate to the three-argument constructor, passing null for
	 * anything omitted.
	 */
	public HsmOperationNotSupportedByFirmware(AContext[] contexts) {
		this(contexts, null, null);
	}

	public HsmOperationNotSupportedByFirmware(AContext[] contexts, byte[] userData) {
		this(contexts, null, userData);
	}

	public HsmOperationNotSupportedByFirmware(Object[] details) {
		this(null, details, null);
	}

	public HsmOperationNotSupportedByFirmware(Object[] details, byte[] userData) {
		this(null, details, userData);
	}

	public HsmOperationNotSupportedByFirmware(byte[] userData) {
		this(null, null, userData);
	}
}
