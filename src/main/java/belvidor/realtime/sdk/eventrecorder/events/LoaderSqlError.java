/*
 * Records a Loader SQL error event. Every constructor reaches the three-argument one, which passes
 * the superclass a fixed event ID, a support ID computed from it and the Error,
 * LegacyEventLogEvent and OperationalIssue categories. It also passes four parameter sources and
 * null close lists, along with whatever context, detail and data the caller gave.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderSqlError extends AEventRecord {

	/**
	 * Autoboxing turns the literals 0 through 3 into four Integer objects. The array goes to the
	 * superclass unchanged as the parameter sources.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {0, 1, 2, 3};
	public static final int EVENT_ID = -1073736573;
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);
	// The IDs this object closes
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public LoaderSqlError() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public LoaderSqlError(AContext[] context, Object[] detail, byte[] data) {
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

	public LoaderSqlError(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	/**
	 * A bare null argument will not compile against the one-argument constructors. Null fits the
	 * Object[], AContext[] and byte[] versions alike, and none of them is more specific than all
	 * the others.
	 */
	public LoaderSqlError(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public LoaderSqlError(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	public LoaderSqlError(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public LoaderSqlError(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	public LoaderSqlError(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
