/*
 * Represents the Loader succeeded event as an Informational, LegacyEventLogEvent and
 * OperationalIssue record without parameter sources or close lists. The overloads exist only to
 * spare callers from writing nulls. Each one supplies null for the parts it omits and forwards to
 * the three-argument constructor, which alone calls the superclass with the fixed event ID and its
 * derived support ID.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderSucceeded extends AEventRecord {

	private static final Object[] PARAM_SOURCES = null;
	/**
	 * Inlined into any class that reads it at compile time, since it is a constant expression.
	 */
	public static final int EVENT_ID = 1073747085;
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);
	// The IDs this object closes
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	/**
	 * All three of context, detail and data reach the superclass as null. The casts give each null
	 * the parameter type it is bound to.
	 */
	public LoaderSucceeded() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public LoaderSucceeded(AContext[] context, Object[] detail, byte[] data) {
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

	public LoaderSucceeded(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	/**
	 * Context and data are passed as null. A bare null argument is ambiguous among the
	 * one-argument constructors, so callers must cast it.
	 */
	public LoaderSucceeded(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public LoaderSucceeded(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	public LoaderSucceeded(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public LoaderSucceeded(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	public LoaderSucceeded(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
