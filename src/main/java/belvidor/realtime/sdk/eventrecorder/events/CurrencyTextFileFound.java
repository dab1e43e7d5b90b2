/*
 * Builds event records of one fixed kind on top of AEventRecord, tagged with the categories
 * Informational, LegacyEventLogEvent and OperationalIssue. Each overload forwards to the
 * three-argument constructor with null for the arguments it omits. That constructor passes the
 * superclass the fixed event id, support interface, support id and parameter sources, along with
 * the caller's contexts, details and raw data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class CurrencyTextFileFound extends AEventRecord {

	/**
	 * Holds the single integer 0 and no context class; the superclass receives it as is.
	 */
	private static final Object[] PARAM_SOURCES = { 0 };

	public static final int EVENT_ID = 0x4000149A;
	/**
	 * Set from EVENT_ID during class initialization, so it always matches EVENT_ID.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public CurrencyTextFileFound() {
		this(null, null, (byte[]) null);
	}

	public CurrencyTextFileFound(AContext[] contexts, Object[] details, byte[] rawData) {
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { Informational.getInstance(), LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance() },
				contexts, details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
	}

	public CurrencyTextFileFound(AContext[] contexts, Object[] details) {
		this(contexts, details, (byte[]) null);
	}

	/**
	 * A single untyped null does not compile, because the AContext[] and byte[] overloads also
	 * match; cast the argument.
	 */
	public CurrencyTextFileFound(Object[] details) {
		this(null, details, (byte[]) null);
	}

	public CurrencyTextFileFound(Object[] details, byte[] rawData) {
		this(null, details, rawData);
	}

	public CurrencyTextFileFound(AContext[] contexts) {
		this(contexts, null, (byte[]) null);
	}

	public CurrencyTextFileFound(AContext[] contexts, byte[] rawData) {
		this(contexts, null, rawData);
	}

	public CurrencyTextFileFound(byte[] rawData) {
		this(null, null, rawData);
	}

}
