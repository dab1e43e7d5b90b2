package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

/**
 * Event record for a SAP configuration error in the HSM Load Balancer.
 */

public class HsmlbSapConfigError extends AEventRecord {
	/**
	 * The only parameter comes from the SapContext.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { SapContext.class };

	/**
	 * The low word of 0xc00005e0 gives 0x05e0. This differs from HsmServerSapConfigError's 0x05e7.
	 */
	public static final int EVENT_ID = 0xc00005e0;
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;

	private static final String SUPPORT_INTERFACE = "HSM Load Balancer";

	/**
	 * Creates HsmlbSapConfigError Event Record.
	 */

	public HsmlbSapConfigError() {
		this(null, null, null);
	}

	/**
	 * Creates HsmlbSapConfigError Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 */

	public HsmlbSapConfigError(AContext[] contexts, Object[] details) {
		this(contexts, details, null);
	}

	/**
	 * Creates HsmlbSapConfigError Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 * @param userData
	 *            - an array of type byte or null.
	 */

	public HsmlbSapConfigError(AContext[] contexts, Object[] details,
			byte[] userData) {

		// Unlike HsmServerSapConfigError, this event adds LegacyEventLogEvent.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				ConfigurationError.getInstance(),
				LegacyEventLogEvent.getInstance() }, contexts, details,
				PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, userData);
	}

	/**
	 * This overload must be given a SapContext for the single parameter to have a value.
	 */
	public HsmlbSapConfigError(AContext[] contexts) {
		this(contexts, null, null);
	}

	public HsmlbSapConfigError(AContext[] contexts, byte[] userData) {
		this(contexts, null, userData);
	}

	/**
	 * Details alone leave the SAP parameter empty.
	 */
	public HsmlbSapConfigError(Object[] details) {
		this(null, details, null);
	}

	public HsmlbSapConfigError(Object[] details, byte[] userData) {
		this(null, details, userData);
	}

	public HsmlbSapConfigError(byte[] userData) {
		this(null, null, userData);
	}
}
