/*
 * Builds event records of one fixed kind on top of AEventRecord, tagged with the categories
 * Warning and LegacyEventLogEvent. Each overload forwards to the three-argument constructor,
 * putting null in place of any contexts, details or raw data it does not take. That constructor
 * adds the fixed id, support interface, support id and parameter sources before calling the
 * superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class CryptogramInvalid extends AEventRecord {

	/**
	 * Null, so the superclass receives no parameter sources for this event, whatever details a
	 * caller passes.
	 */
	private static final Object[] PARAM_SOURCES = null;

	public static final int EVENT_ID = 0x8000007A;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public CryptogramInvalid() {
		this(null, null, (byte[]) null);
	}

	public CryptogramInvalid(AContext[] contexts, Object[] details, byte[] rawData) {
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, details,
				PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
	}

	public CryptogramInvalid(AContext[] contexts, Object[] details) {
		this(contexts, details, (byte[]) null);
	}

	/**
	 * A bare null argument does not compile, because the Object[], AContext[] and byte[] overloads
	 * all match and byte[] is unrelated to the array types; cast it to pick one.
	 */
	public CryptogramInvalid(Object[] details) {
		this(null, details, (byte[]) null);
	}

	public CryptogramInvalid(Object[] details, byte[] rawData) {
		this(null, details, rawData);
	}

	public CryptogramInvalid(AContext[] contexts) {
		this(contexts, null, (byte[]) null);
	}

	public CryptogramInvalid(AContext[] contexts, byte[] rawData) {
		this(contexts, null, rawData);
	}

	public CryptogramInvalid(byte[] rawData) {
		this(null, null, rawData);
	}

}
