/*
 * Defines one event record type whose constructors all funnel into a single superclass call. That
 * call carries a fixed event ID, a support ID derived from it, the Error, LegacyEventLogEvent and
 * OperationalIssue categories, and null parameter sources and close lists. Callers choose only
 * which of context, detail and raw data to supply, and every part they leave out is passed on as
 * null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderProcNotKilled extends AEventRecord {

	private static final Object[] PARAM_SOURCES = null;
	public static final int EVENT_ID = -1073736561;
	/**
	 * EVENT_ID is a compile-time constant, so it is already set when this initializer calls
	 * getLowWord. SUPPORT_ID is not a constant, so other classes read it at run time instead of
	 * inlining it.
	 */
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);
	// The IDs this object closes
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public LoaderProcNotKilled() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public LoaderProcNotKilled(AContext[] context, Object[] detail, byte[] data) {
        // Error is fully qualified because the bare name would resolve to java.lang.Error, which
        // every class imports implicitly.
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

	public LoaderProcNotKilled(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	public LoaderProcNotKilled(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public LoaderProcNotKilled(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	public LoaderProcNotKilled(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public LoaderProcNotKilled(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	public LoaderProcNotKilled(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
