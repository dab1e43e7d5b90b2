/*
 * Builds one fixed kind of AEventRecord. Every constructor funnels into the three-argument one,
 * which hands the superclass a constant id, the "RealtimeSDK" interface string, a support id
 * derived from that id, three category singletons and a one-entry parameter source table. Any
 * context, detail or data argument the caller leaves out arrives there as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class CardsCardTypeNotFound extends AEventRecord {
	private static final Object[] PARAM_SOURCES = {
			0
	};
	public static final int EVENT_ID = -1073741015;
	/**
	 * Derived from its own copy of the EVENT_ID literal, and the super call below repeats the
	 * number again, so all three copies must change together.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(-1073741015);
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public CardsCardTypeNotFound() {
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public CardsCardTypeNotFound(AContext[] context, Object[] detail, byte[] data) {
		super(
				-1073741015,
				"RealtimeSDK",
				SUPPORT_ID,
				new ACategory[] {
						belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
						ConfigurationError.getInstance(),
						LegacyEventLogEvent.getInstance() },
				context,
				detail,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				data);
	}

	public CardsCardTypeNotFound(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	public CardsCardTypeNotFound(Object[] detail) {
		// Example: new CardsCardTypeNotFound(detail) reaches super with a null context and null
		// data.
		this((AContext[]) null, detail, (byte[]) null);
	}

	public CardsCardTypeNotFound(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	public CardsCardTypeNotFound(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public CardsCardTypeNotFound(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	public CardsCardTypeNotFound(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
