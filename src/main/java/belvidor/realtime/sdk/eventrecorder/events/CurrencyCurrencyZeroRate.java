/*
 * Builds event records of one fixed kind on top of AEventRecord, tagged with the categories Error,
 * ConfigurationError and LegacyEventLogEvent. The no-argument and partial constructors supply null
 * for contexts, details or raw data and call the three-argument constructor. That constructor
 * hands the superclass the fixed event id, support interface, support id and a one-entry
 * parameter-source array.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class CurrencyCurrencyZeroRate extends AEventRecord {

	/**
	 * Holds the single integer 0; it is passed unchanged into every record this class builds.
	 */
	private static final Object[] PARAM_SOURCES = { 0 };

	public static final int EVENT_ID = 0xC00003B7;
	/**
	 * Follows EVENT_ID through AEventRecord.getLowWord at class initialization, so the two
	 * constants must change together.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public CurrencyCurrencyZeroRate() {
		this(null, null, (byte[]) null);
	}

	public CurrencyCurrencyZeroRate(AContext[] contexts, Object[] details, byte[] rawData) {
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() },
				contexts, details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
	}

	public CurrencyCurrencyZeroRate(AContext[] contexts, Object[] details) {
		this(contexts, details, (byte[]) null);
	}

	public CurrencyCurrencyZeroRate(Object[] details) {
		this(null, details, (byte[]) null);
	}

	public CurrencyCurrencyZeroRate(Object[] details, byte[] rawData) {
		this(null, details, rawData);
	}

	/**
	 * Binds only when the argument's static type is AContext[]; an Object[] argument goes to the
	 * details overload instead.
	 */
	public CurrencyCurrencyZeroRate(AContext[] contexts) {
		this(contexts, null, (byte[]) null);
	}

	public CurrencyCurrencyZeroRate(AContext[] contexts, byte[] rawData) {
		this(contexts, null, rawData);
	}

	public CurrencyCurrencyZeroRate(byte[] rawData) {
		this(null, null, rawData);
	}

}
