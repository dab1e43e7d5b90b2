/*
 * Builds one fixed kind of AEventRecord with three categories, Warning, Declined and
 * LegacyEventLogEvent, in that order. Its parameter source table names five context types, ending
 * with PanContext, and then the integers 0 to 3. Every convenience constructor replaces the
 * arguments it lacks with null and chains to the three-argument constructor, the only place super
 * is called.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class CmCardInvalidAddress extends AEventRecord {
	/**
	 * Nine entries, five Class objects followed by four autoboxed Integer values, shared by every
	 * instance.
	 */
	private static final Object[] PARAM_SOURCES = {
			NodeContext.class,
			AcquirerContext.class,
			CardAcceptorContext.class,
			TerminalContext.class,
			PanContext.class,
			0,
			1,
			2,
			3
			};

	public static final int EVENT_ID = -2147478094;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(-2147478094);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public CmCardInvalidAddress() {
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public CmCardInvalidAddress(AContext[] context, Object[] detail, byte[] data) {
		// Passes the literal rather than EVENT_ID and builds a new category array for each
		// instance from the three getInstance results.
		super(
				-2147478094,
				"RealtimeSDK",
				SUPPORT_ID,
				new ACategory[] {
						Warning.getInstance(),
						Declined.getInstance(),
						LegacyEventLogEvent.getInstance() },
				context,
				detail,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				data);
	}

	public CmCardInvalidAddress(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	public CmCardInvalidAddress(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public CmCardInvalidAddress(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	public CmCardInvalidAddress(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	/**
	 * Example: new CmCardInvalidAddress(ctx, bytes) calls this(ctx, null, bytes), so detail is
	 * null.
	 */
	public CmCardInvalidAddress(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	public CmCardInvalidAddress(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
