/*
 * Produces the event record for Loader statistics on incremental files, with the Informational,
 * LegacyEventLogEvent and OperationalIssue categories and five parameter sources. Each overload
 * fills in null for whichever of context, detail and data it omits and then delegates. The
 * three-argument constructor makes the single superclass call, supplying the fixed event and
 * support IDs and null close lists.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderStatisticsIncrementalFiles extends AEventRecord {

	/**
	 * Five boxed Integer entries, 0 through 4. This is the longest parameter source list among
	 * these loader events.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {0, 1, 2, 3, 4};
	public static final int EVENT_ID = 1073747092;
	/**
	 * getLowWord is a static method reached through AEventRecord. It runs once, during class
	 * initialization.
	 */
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);
	// The IDs this object closes
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public LoaderStatisticsIncrementalFiles() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    /**
     * Every other constructor in the class ends up here, so changes to the categories or IDs only
     * need to be made in this call.
     */
    public LoaderStatisticsIncrementalFiles(AContext[] context, Object[] detail, byte[] data) {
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

	public LoaderStatisticsIncrementalFiles(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	/**
	 * Context and data become null here. Because the parameter is Object[], an AContext[] argument
	 * is never routed to this overload.
	 */
	public LoaderStatisticsIncrementalFiles(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public LoaderStatisticsIncrementalFiles(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	public LoaderStatisticsIncrementalFiles(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public LoaderStatisticsIncrementalFiles(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	public LoaderStatisticsIncrementalFiles(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
