/*
 * Builds event records of one fixed kind on top of AEventRecord. It is tagged with four
 * categories: Error, ConfigurationError, SystemicAlert and LegacyEventLogEvent. Every overload
 * funnels into the three-argument constructor, supplying null for whichever of contexts, details
 * and raw data it does not take. That constructor passes the superclass the fixed id, support
 * interface, support id and parameter sources.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class CurrencyNodeSettlementCurrencyNull extends AEventRecord {

	/**
	 * Holds only a context class and no integer entries, unlike the other events here that list
	 * integers; the superclass receives it unchanged.
	 */
	private static final Object[] PARAM_SOURCES = { NodeContext.class };

	public static final int EVENT_ID = 0xC00013D7;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	/**
	 * Differs from the RealtimeSDK value used by the other events in this package, and it is
	 * passed to the superclass on every construction.
	 */
	private static final String SUPPORT_INTERFACE = "Transaction Manager";

	public CurrencyNodeSettlementCurrencyNull() {
		this(null, null, (byte[]) null);
	}

	public CurrencyNodeSettlementCurrencyNull(AContext[] contexts, Object[] details, byte[] rawData) {
		// A fresh four-element category array is built for each record, so no two instances share
		// it.
		super(
				EVENT_ID,
				SUPPORT_INTERFACE,
				SUPPORT_ID,
				new ACategory[] { Error.getInstance(), ConfigurationError.getInstance(), SystemicAlert.getInstance(),
						LegacyEventLogEvent.getInstance() }, contexts, details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
				rawData);
	}

	public CurrencyNodeSettlementCurrencyNull(AContext[] contexts, Object[] details) {
		this(contexts, details, (byte[]) null);
	}

	public CurrencyNodeSettlementCurrencyNull(Object[] details) {
		this(null, details, (byte[]) null);
	}

	public CurrencyNodeSettlementCurrencyNull(Object[] details, byte[] rawData) {
		this(null, details, rawData);
	}

	/**
	 * An AContext[] argument binds here because that type is more specific than Object[]; if it is
	 * typed as Object[], it is taken as details instead.
	 */
	public CurrencyNodeSettlementCurrencyNull(AContext[] contexts) {
		this(contexts, null, (byte[]) null);
	}

	public CurrencyNodeSettlementCurrencyNull(AContext[] contexts, byte[] rawData) {
		this(contexts, null, rawData);
	}

	public CurrencyNodeSettlementCurrencyNull(byte[] rawData) {
		this(null, null, rawData);
	}

}
