package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

/**
 * Event record for a SAP configuration error on the HSM server.
 */

public class HsmServerSapConfigError extends AEventRecord {
	/**
	 * Parameter 0 is details[0], then the SAP context, then the exception context, in that order.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0, SapContext.class,
			ExceptionContext.class };

	public static final int EVENT_ID = 0xc00005e7;
	/**
	 * The low word of 0xc00005e7 gives 0x05e7.
	 */
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;

	/**
	 * The support interface differs from the MCM Server events even though the class name starts
	 * with Hsm.
	 */
	private static final String SUPPORT_INTERFACE = "HSM Load Balancer";

	/**
	 * Creates HsmServerSapConfigError Event Record.
	 */

	public HsmServerSapConfigError() {
		this(null, null, null);
	}

	/**
	 * Creates HsmServerSapConfigError Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 */

	public HsmServerSapConfigError(AContext[] contexts, Object[] details) {
		this(contexts, details, null);
	}

	/**
	 * Creates HsmServerSapConfigError Event Record.
	 * 
	 * @param contexts
	 *            - AContext implementations for the event.
	 * @param details
	 *            - Detail values for the event parameters.
	 * @param userData
	 *            - an array of type byte or null.
	 */

	public HsmServerSapConfigError(AContext[] contexts, Object[] details,
			byte[] userData) {

		// Only two categories are used here. Unlike the other HSM Load Balancer errors,
		// LegacyEventLogEvent is omitted.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				ConfigurationError.getInstance() },
				contexts, details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
				userData);
	}

	/**
	 * Parameters taken from a context still need the matching AContext in this array.
	 */
	public HsmServerSapConfigError(AContext[] contexts) {
		this(contexts, null, null);
	}

	public HsmServerSapConfigError(AContext[] contexts, byte[] userData) {
		this(contexts, null, userData);
	}

	public HsmServerSapConfigError(Object[] details) {
		this(null, details, null);
	}

	public HsmServerSapConfigError(Object[] details, byte[] userData) {
		this(null, details, userData);
	}

	public HsmServerSapConfigError(byte[] userData) {
		this(null, null, userData);
	}
}
