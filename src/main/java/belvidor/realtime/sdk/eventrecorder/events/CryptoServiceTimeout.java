/*
 * Builds event records of one fixed kind on top of AEventRecord. Every constructor ends in the
 * three-argument one. That constructor passes the superclass this event's id, support interface
 * and support id, plus the categories Error, OperationalIssue and LegacyEventLogEvent and the
 * parameter sources. The caller supplies the contexts, details and raw data, and the shorter
 * overloads pass null for whichever of these they leave out.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class CryptoServiceTimeout extends AEventRecord {

	/**
	 * Holds the integers 0 and 1 and no context class; the superclass gets this same array on
	 * every construction.
	 */
	private static final Object[] PARAM_SOURCES = { 0, 1 };

	public static final int EVENT_ID = 0xC0000088;
	/**
	 * Computed once at class initialization from EVENT_ID, so changing EVENT_ID changes this value
	 * too.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public CryptoServiceTimeout() {
		this(null, null, (byte[]) null);
	}

	/**
	 * A new category array is created for each record, so instances never share it.
	 */
	public CryptoServiceTimeout(AContext[] contexts, Object[] details, byte[] rawData) {
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() },
				contexts, details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
	}

	public CryptoServiceTimeout(AContext[] contexts, Object[] details) {
		this(contexts, details, (byte[]) null);
	}

	public CryptoServiceTimeout(Object[] details) {
		this(null, details, (byte[]) null);
	}

	public CryptoServiceTimeout(Object[] details, byte[] rawData) {
		this(null, details, rawData);
	}

	public CryptoServiceTimeout(AContext[] contexts) {
		this(contexts, null, (byte[]) null);
	}

	public CryptoServiceTimeout(AContext[] contexts, byte[] rawData) {
		this(contexts, null, rawData);
	}

	public CryptoServiceTimeout(byte[] rawData) {
		this(null, null, rawData);
	}

}
