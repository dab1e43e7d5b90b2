/*
 * Builds event records of one fixed kind on top of AEventRecord, tagged with the categories
 * Informational, LegacyEventLogEvent and OperationalIssue. All overloads funnel into the
 * three-argument constructor. That constructor passes the superclass the fixed event id, support
 * interface, support id and a null parameter-source array, together with whichever contexts,
 * details and raw data the caller gave; arguments an overload omits become null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class CurrencyCompletedSuccessful extends AEventRecord {

	private static final Object[] PARAM_SOURCES = null;

	public static final int EVENT_ID = 0x4000149D;
	/**
	 * Derived from EVENT_ID during class initialization and public, so callers can read it without
	 * creating a record.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public CurrencyCompletedSuccessful() {
		this(null, null, (byte[]) null);
	}

	public CurrencyCompletedSuccessful(AContext[] contexts, Object[] details, byte[] rawData) {
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { Informational.getInstance(), LegacyEventLogEvent.getInstance(),
						OperationalIssue.getInstance() }, contexts, details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
	}

	public CurrencyCompletedSuccessful(AContext[] contexts, Object[] details) {
		this(contexts, details, (byte[]) null);
	}

	public CurrencyCompletedSuccessful(Object[] details) {
		this(null, details, (byte[]) null);
	}

	public CurrencyCompletedSuccessful(Object[] details, byte[] rawData) {
		this(null, details, rawData);
	}

	/**
	 * An argument whose static type is AContext[] binds here rather than to the Object[] overload,
	 * because AContext[] is the more specific type; if the same array is typed as Object[], it
	 * arrives as details instead.
	 */
	public CurrencyCompletedSuccessful(AContext[] contexts) {
		this(contexts, null, (byte[]) null);
	}

	public CurrencyCompletedSuccessful(AContext[] contexts, byte[] rawData) {
		this(contexts, null, rawData);
	}

	public CurrencyCompletedSuccessful(byte[] rawData) {
		this(null, null, rawData);
	}

}
