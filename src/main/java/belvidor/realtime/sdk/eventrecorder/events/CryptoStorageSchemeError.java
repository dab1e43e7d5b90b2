/*
 * Builds event records of one fixed kind on top of AEventRecord, tagged with the categories Error
 * and ConfigurationError. Every overload delegates to the three-argument constructor. That
 * constructor adds this event's fixed id, support interface, support id and parameter sources to
 * the caller's contexts, details and raw data, and omitted arguments arrive as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;

public class CryptoStorageSchemeError extends AEventRecord {

	/**
	 * Lists the context class first and then the integers 0 to 3; the superclass receives the
	 * array exactly as written, order included.
	 */
	private static final Object[] PARAM_SOURCES = { CryptoKeyContext.class, 0, 1, 2, 3 };

	public static final int EVENT_ID = 0xC0000090;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public CryptoStorageSchemeError() {
		this(null, null, (byte[]) null);
	}

	public CryptoStorageSchemeError(AContext[] contexts, Object[] details, byte[] rawData) {
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { Error.getInstance(), ConfigurationError.getInstance() }, contexts, details, PARAM_SOURCES,
				CLOSES, CLOSES_SUPPORT_IDS, rawData);
	}

	/**
	 * A call with two bare nulls does not compile: this overload and the (AContext[], byte[]) one
	 * both match, and neither is more specific because Object[] and byte[] are unrelated types.
	 */
	public CryptoStorageSchemeError(AContext[] contexts, Object[] details) {
		this(contexts, details, (byte[]) null);
	}

	public CryptoStorageSchemeError(Object[] details) {
		this(null, details, (byte[]) null);
	}

	public CryptoStorageSchemeError(Object[] details, byte[] rawData) {
		this(null, details, rawData);
	}

	public CryptoStorageSchemeError(AContext[] contexts) {
		this(contexts, null, (byte[]) null);
	}

	public CryptoStorageSchemeError(AContext[] contexts, byte[] rawData) {
		this(contexts, null, rawData);
	}

	public CryptoStorageSchemeError(byte[] rawData) {
		this(null, null, rawData);
	}

}
