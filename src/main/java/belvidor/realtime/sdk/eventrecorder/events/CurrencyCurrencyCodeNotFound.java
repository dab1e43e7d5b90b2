/*
 * Builds event records of one fixed kind on top of AEventRecord, tagged with the categories Error,
 * ConfigurationError and LegacyEventLogEvent. Each overload fills the arguments it omits with null
 * and delegates to the three-argument constructor. That constructor passes the superclass the
 * fixed id, support interface, support id, parameter sources and the caller's contexts, details
 * and raw data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class CurrencyCurrencyCodeNotFound extends AEventRecord {

	/**
	 * Holds the single integer 0 and no context class; the superclass gets this same array every
	 * time.
	 */
	private static final Object[] PARAM_SOURCES = { 0 };

	public static final int EVENT_ID = 0xC00003B6;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public CurrencyCurrencyCodeNotFound() {
		this(null, null, (byte[]) null);
	}

	public CurrencyCurrencyCodeNotFound(AContext[] contexts, Object[] details, byte[] rawData) {
		// The category array is rebuilt for each record, so changing its contents affects only
		// records created afterwards.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() },
				contexts, details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
	}

	public CurrencyCurrencyCodeNotFound(AContext[] contexts, Object[] details) {
		this(contexts, details, (byte[]) null);
	}

	/**
	 * A single bare null does not compile, because this overload and the byte[] one both match;
	 * cast the argument.
	 */
	public CurrencyCurrencyCodeNotFound(Object[] details) {
		this(null, details, (byte[]) null);
	}

	public CurrencyCurrencyCodeNotFound(Object[] details, byte[] rawData) {
		this(null, details, rawData);
	}

	public CurrencyCurrencyCodeNotFound(AContext[] contexts) {
		this(contexts, null, (byte[]) null);
	}

	public CurrencyCurrencyCodeNotFound(AContext[] contexts, byte[] rawData) {
		this(contexts, null, rawData);
	}

	public CurrencyCurrencyCodeNotFound(byte[] rawData) {
		this(null, null, rawData);
	}

}
