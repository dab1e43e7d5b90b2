/*
 * Builds the record for the Loader text file invalid format event, categorised Error,
 * LegacyEventLogEvent and OperationalIssue, with two parameter sources. Each overload supplies
 * null for the parts it omits and delegates to the three-argument constructor. That constructor
 * passes the fixed event ID, the support ID derived from it and null close lists to the
 * superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderTextFileInvalidFormat extends AEventRecord {

	/**
	 * Two boxed Integer entries, 0 and 1, given unchanged to the superclass as parameter sources.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {0, 1};
	public static final int EVENT_ID = -1073736570;
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);
	// The IDs this object closes
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public LoaderTextFileInvalidFormat() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public LoaderTextFileInvalidFormat(AContext[] context, Object[] detail, byte[] data) {
        // Error is qualified with its package, since the simple name would mean java.lang.Error.
        // The array is rebuilt on every construction.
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

	public LoaderTextFileInvalidFormat(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	public LoaderTextFileInvalidFormat(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public LoaderTextFileInvalidFormat(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	/**
	 * A lone AContext[] argument is bound to this constructor, not the Object[] one. AContext[] is
	 * the more specific array type.
	 */
	public LoaderTextFileInvalidFormat(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public LoaderTextFileInvalidFormat(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	public LoaderTextFileInvalidFormat(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
