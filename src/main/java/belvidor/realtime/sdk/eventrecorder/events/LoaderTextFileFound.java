/*
 * Defines the Loader text file found event as an Informational, LegacyEventLogEvent and
 * OperationalIssue record with one parameter source. The constructors differ only in which of
 * context, detail and raw data they accept. Each one routes to the three-argument constructor,
 * which fills in the constant event and support IDs, the categories and null close lists.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderTextFileFound extends AEventRecord {

	/**
	 * A single boxed Integer, 0, is the only parameter source passed to the superclass.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {0};
	public static final int EVENT_ID = 1073747079;
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);
	// The IDs this object closes
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public LoaderTextFileFound() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    /**
     * This is the one place that calls the superclass. Whatever context, detail or data a caller
     * passed through the other constructors arrives here, with omitted parts already set to null.
     */
    public LoaderTextFileFound(AContext[] context, Object[] detail, byte[] data) {
        super(
			EVENT_ID,
			SUPPORT_INTERFACE,
			SUPPORT_ID,
			new ACategory[] {
				Informational.getInstance(),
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

	public LoaderTextFileFound(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	public LoaderTextFileFound(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	/**
	 * Context is passed as null. A call with two bare nulls is ambiguous among the two-argument
	 * constructors and will not compile without casts.
	 */
	public LoaderTextFileFound(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	public LoaderTextFileFound(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public LoaderTextFileFound(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	public LoaderTextFileFound(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
