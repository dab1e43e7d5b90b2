/*
 * Defines the event record for Loader statistics on full files. The record is marked
 * Informational, LegacyEventLogEvent and OperationalIssue, and it declares three parameter
 * sources. Every convenience constructor substitutes null for the parts it lacks and forwards to
 * the three-argument constructor. That constructor is the only one that calls the superclass,
 * passing fixed IDs, categories and null close lists.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderStatisticsFullFiles extends AEventRecord {

	/**
	 * Three boxed Integer entries, 0, 1 and 2, passed as-is to the superclass.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {0, 1, 2};
	public static final int EVENT_ID = 1073747093;
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);
	// The IDs this object closes
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public LoaderStatisticsFullFiles() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public LoaderStatisticsFullFiles(AContext[] context, Object[] detail, byte[] data) {
        // A new category array is created on every construction, so records of this class never
        // share one array instance.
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

	public LoaderStatisticsFullFiles(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	public LoaderStatisticsFullFiles(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public LoaderStatisticsFullFiles(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	public LoaderStatisticsFullFiles(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	/**
	 * A call with an AContext[] and a byte[] fits both this constructor and the
	 * Object[]-with-byte[] one. Java picks this one because AContext[] is the narrower type.
	 */
	public LoaderStatisticsFullFiles(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	public LoaderStatisticsFullFiles(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
