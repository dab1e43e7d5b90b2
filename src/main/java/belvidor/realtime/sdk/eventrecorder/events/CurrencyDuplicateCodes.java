/*
 * Builds event records of one fixed kind on top of AEventRecord, tagged with the categories
 * Warning, LegacyEventLogEvent and OperationalIssue. Every overload ends in the three-argument
 * constructor, which passes the caller's contexts, details and raw data to the superclass. It also
 * passes this event's fixed id, support interface, support id and parameter sources, and whatever
 * an overload leaves out arrives as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class CurrencyDuplicateCodes extends AEventRecord {

	/**
	 * Holds the single integer 0 and no context class; the superclass receives it unchanged.
	 */
	private static final Object[] PARAM_SOURCES = { 0 };

	public static final int EVENT_ID = 0x8000149F;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public CurrencyDuplicateCodes() {
		this(null, null, (byte[]) null);
	}

	/**
	 * Creates a new category array for each record, in the order Warning, LegacyEventLogEvent,
	 * OperationalIssue.
	 */
	public CurrencyDuplicateCodes(AContext[] contexts, Object[] details, byte[] rawData) {
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance() },
				contexts, details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
	}

	/**
	 * Calling with two untyped nulls is a compile error, because the (AContext[], byte[]) overload
	 * matches equally well.
	 */
	public CurrencyDuplicateCodes(AContext[] contexts, Object[] details) {
		this(contexts, details, (byte[]) null);
	}

	public CurrencyDuplicateCodes(Object[] details) {
		this(null, details, (byte[]) null);
	}

	public CurrencyDuplicateCodes(Object[] details, byte[] rawData) {
		this(null, details, rawData);
	}

	public CurrencyDuplicateCodes(AContext[] contexts) {
		this(contexts, null, (byte[]) null);
	}

	public CurrencyDuplicateCodes(AContext[] contexts, byte[] rawData) {
		this(contexts, null, rawData);
	}

	public CurrencyDuplicateCodes(byte[] rawData) {
		this(null, null, rawData);
	}

}
