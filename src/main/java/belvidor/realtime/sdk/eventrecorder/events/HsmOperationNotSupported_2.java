package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.HsmContext;

/**
 * Event record for an unsupported HSM operation, reported with an HSM
 * context.
 */

public class HsmOperationNotSupported_2 extends AEventRecord {
	/**
	 * Parameter 1 comes from the supplied HsmContext rather than from the details. Without that
	 * context it has no source.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0,
			HsmContext.class };

	/**
	 * This is one below the id of HsmOperationNotSupportedByFirmware, so the two ids must stay
	 * distinct.
	 */
	public static final int EVENT_ID = 0xc00000d0;
	/**
	 * The low word of 0xc00000d0 gives the support identifier 0x00d0.
	 */
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;

	private static final String SUPPORT_INTERFACE = "MCM Server";

	/**
	 * Creates HsmOperationNotSupported_2 Event Record.
	 */

	public HsmOperationNotSupported_2() {
		this(null, null, null);
	}

	/**
	 * Creates HsmOperationNotSupported_2 Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 */

	public HsmOperationNotSupported_2(AContext[] contexts, Object[] details) {
		this(contexts, details, null);
	}

	/**
	 * Creates HsmOperationNotSupported_2 Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 * @param userData
	 *            - an array of type byte or null.
	 */

	public HsmOperationNotSupported_2(AContext[] contexts, Object[] details,
			byte[] userData) {

		// This uses the same categories as the firmware variant. Only the parameter sources
		// differ.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				OperationalIssue.getInstance(),
				LegacyEventLogEvent.getInstance() }, contexts, details,
				PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, userData);
	}

	/**
	 * A null details array leaves parameter 0 with no value.
	 */
	public HsmOperationNotSupported_2(AContext[] contexts) {
		this(contexts, null, null);
	}

	public HsmOperationNotSupported_2(AContext[] contexts, byte[] userData) {
		this(contexts, null, userData);
	}

	public HsmOperationNotSupported_2(Object[] details) {
		this(null, details, null);
	}

	public HsmOperationNotSupported_2(Object[] details, byte[] userData) {
		this(null, details, userData);
	}

	public HsmOperationNotSupported_2(byte[] userData) {
		this(null, null, userData);
	}
}
