/*
 * Records the Loader text file not processed event under the Error, LegacyEventLogEvent and
 * OperationalIssue categories, with two parameter sources and no close lists. All convenience
 * constructors forward to the three-argument one with null for the parts they omit. Only that
 * constructor calls the superclass, passing the constant event ID and the support ID computed from
 * it.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderTextFileNotProcessed extends AEventRecord {

	/**
	 * Two boxed Integer entries, 0 and 1, passed as-is to the superclass.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {0, 1};
	public static final int EVENT_ID = -1073736574;
	/**
	 * Computed at class initialization from the compile-time constant EVENT_ID. Because SUPPORT_ID
	 * itself is not a constant, other classes never inline it.
	 */
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);
	// The IDs this object closes
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public LoaderTextFileNotProcessed() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public LoaderTextFileNotProcessed(AContext[] context, Object[] detail, byte[] data) {
        super(
			EVENT_ID,
			SUPPORT_INTERFACE,
			SUPPORT_ID,
			new ACategory[] {
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				LegacyEventLogEvent.getInstance(),
				OperationalIssue.getInstance()},
			context,
			detail,
			PARAM_SOURCES,
			CLOSES,
			CLOSES_SUPPORT_IDS,
			data
		);
    }

	public LoaderTextFileNotProcessed(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	public LoaderTextFileNotProcessed(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public LoaderTextFileNotProcessed(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	public LoaderTextFileNotProcessed(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public LoaderTextFileNotProcessed(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	/**
	 * Context and detail are passed as null. A bare null argument here would clash with the
	 * AContext[] and Object[] overloads, so callers must cast it.
	 */
	public LoaderTextFileNotProcessed(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
