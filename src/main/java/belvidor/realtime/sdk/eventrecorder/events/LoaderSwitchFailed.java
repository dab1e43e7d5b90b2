/*
 * Creates the Loader switch failed event record, filed under Error, LegacyEventLogEvent and
 * OperationalIssue. It declares no parameter sources and no close lists. Each convenience
 * constructor passes null for whatever it does not take and forwards to the three-argument
 * constructor, which hands the fixed event ID, the support ID derived from it and the categories
 * to the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderSwitchFailed extends AEventRecord {

	private static final Object[] PARAM_SOURCES = null;
	public static final int EVENT_ID = -1073736565;
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);
	// The IDs this object closes
	private static final int[] CLOSES = null;
	/**
	 * Null, like CLOSES, so the superclass receives no closed support IDs either.
	 */
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public LoaderSwitchFailed() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public LoaderSwitchFailed(AContext[] context, Object[] detail, byte[] data) {
        // The fully qualified Error name keeps the category apart from java.lang.Error, which the
        // simple name would otherwise denote.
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

	public LoaderSwitchFailed(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	public LoaderSwitchFailed(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public LoaderSwitchFailed(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	/**
	 * An AContext[] argument lands here rather than in the Object[] constructor, because the more
	 * specific array type wins overload resolution.
	 */
	public LoaderSwitchFailed(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public LoaderSwitchFailed(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	public LoaderSwitchFailed(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
