package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.HsmContext;

/**
 * Event record raised when no HSM has been configured for the HSM Load
 * Balancer.
 */

public class HsmlbNoHsmConfigured extends AEventRecord {
	/**
	 * The details and the context are interleaved: details[0], then the HsmContext, then
	 * details[1].
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0, HsmContext.class,
			1 };

	/**
	 * The 0x8... prefix goes with the Warning category.
	 */
	public static final int EVENT_ID = 0x800005df;
	/**
	 * The low word of 0x800005df gives 0x05df.
	 */
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;

	private static final String SUPPORT_INTERFACE = "HSM Load Balancer";

	/**
	 * Creates HsmlbNoHsmConfigured Event Record.
	 */

	public HsmlbNoHsmConfigured() {
		this(null, null, null);
	}

	/**
	 * Creates HsmlbNoHsmConfigured Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 */

	public HsmlbNoHsmConfigured(AContext[] contexts, Object[] details) {
		this(contexts, details, null);
	}

	/**
	 * Creates HsmlbNoHsmConfigured Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 * @param userData
	 *            - an array of type byte or null.
	 */

	public HsmlbNoHsmConfigured(AContext[] contexts, Object[] details,
			byte[] userData) {

		// It is marked both Warning and ConfigurationError.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
				Warning.getInstance(), ConfigurationError.getInstance(),
				LegacyEventLogEvent.getInstance() }, contexts, details,
				PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, userData);
	}

	/**
	 * With no details, both of the numeric parameter slots are empty.
	 */
	public HsmlbNoHsmConfigured(AContext[] contexts) {
		this(contexts, null, null);
	}

	public HsmlbNoHsmConfigured(AContext[] contexts, byte[] userData) {
		this(contexts, null, userData);
	}

	/**
	 * With no contexts, the HsmContext parameter in the middle has no source.
	 */
	public HsmlbNoHsmConfigured(Object[] details) {
		this(null, details, null);
	}

	public HsmlbNoHsmConfigured(Object[] details, byte[] userData) {
		this(null, details, userData);
	}

	public HsmlbNoHsmConfigured(byte[] userData) {
		this(null, null, userData);
	}
}
