/*
 * Builds the record for the Loader started event, tagged Informational, LegacyEventLogEvent and
 * OperationalIssue. The overloads differ only in which of context, detail and raw data they
 * accept, and each fills the missing ones with null before calling the three-argument constructor.
 * That constructor alone calls the superclass, with no parameter sources and no close lists.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderStarted extends AEventRecord {

	private static final Object[] PARAM_SOURCES = null;
	/**
	 * Compile-time constant, so classes that read it inline its value. Changing it means
	 * recompiling those classes.
	 */
	public static final int EVENT_ID = 1073747077;
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);
	// The IDs this object closes
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public LoaderStarted() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public LoaderStarted(AContext[] context, Object[] detail, byte[] data) {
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

	public LoaderStarted(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	public LoaderStarted(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public LoaderStarted(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	/**
	 * Passing an AContext[] to a one-argument constructor selects this one rather than the
	 * Object[] detail version. AContext[] is a subtype of Object[], so Java treats it as the more
	 * specific match.
	 */
	public LoaderStarted(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public LoaderStarted(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	public LoaderStarted(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
