/*
 * Builds event records of one fixed kind on top of AEventRecord, tagged with the categories Error,
 * LegacyEventLogEvent and OperationalIssue. All overloads delegate to the three-argument
 * constructor and pass null for any contexts, details or raw data they do not accept. That
 * constructor adds the fixed event id, support interface, support id and parameter sources before
 * calling the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class CurrencyInvalidRec extends AEventRecord {

	/**
	 * Holds the single integer 0; it is the same array for every record of this class.
	 */
	private static final Object[] PARAM_SOURCES = { 0 };

	public static final int EVENT_ID = 0xC000149C;
	/**
	 * Computed from EVENT_ID once, when the class initializes.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public CurrencyInvalidRec() {
		this(null, null, (byte[]) null);
	}

	public CurrencyInvalidRec(AContext[] contexts, Object[] details, byte[] rawData) {
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { Error.getInstance(), LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance() },
				contexts, details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
	}

	public CurrencyInvalidRec(AContext[] contexts, Object[] details) {
		this(contexts, details, (byte[]) null);
	}

	public CurrencyInvalidRec(Object[] details) {
		this(null, details, (byte[]) null);
	}

	public CurrencyInvalidRec(Object[] details, byte[] rawData) {
		this(null, details, rawData);
	}

	public CurrencyInvalidRec(AContext[] contexts) {
		this(contexts, null, (byte[]) null);
	}

	public CurrencyInvalidRec(AContext[] contexts, byte[] rawData) {
		this(contexts, null, rawData);
	}

	/**
	 * A raw-data-only record passes null for both contexts and details to the three-argument
	 * constructor.
	 */
	public CurrencyInvalidRec(byte[] rawData) {
		this(null, null, rawData);
	}

}
