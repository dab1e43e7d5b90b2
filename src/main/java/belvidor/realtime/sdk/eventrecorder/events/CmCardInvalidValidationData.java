/*
 * Builds one fixed kind of AEventRecord carrying the Warning, Declined and LegacyEventLogEvent
 * categories. Its parameter source table has five context types ending in CardContext, followed by
 * the integers 0, 1 and 2, the same layout as the expiry-date event. Every convenience constructor
 * supplies null for the context, detail or data it omits and delegates to the three-argument
 * constructor, the sole super call.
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
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class CmCardInvalidValidationData extends AEventRecord {
	/**
	 * The Class objects and autoboxed Integers sit in one static array, whose reference is handed
	 * to the superclass for every instance.
	 */
	private static final Object[] PARAM_SOURCES = {
		NodeContext.class,
		AcquirerContext.class,
		CardAcceptorContext.class,
		TerminalContext.class,
		CardContext.class,
		0,
		1,
		2
	};
	public static final int EVENT_ID = -2147478096;
	/**
	 * Derived once from the id literal; EVENT_ID, this line and the super call each hold the same
	 * number and must agree.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(-2147478096);
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public CmCardInvalidValidationData() {
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public CmCardInvalidValidationData(AContext[] context, Object[] detail, byte[] data) {
		super(
				-2147478096,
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

	public CmCardInvalidValidationData(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	public CmCardInvalidValidationData(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public CmCardInvalidValidationData(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	public CmCardInvalidValidationData(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public CmCardInvalidValidationData(AContext[] context, byte[] data) {
		// Example: new CmCardInvalidValidationData(ctx, bytes) passes a null detail array to
		// super.
		this(context, (Object[]) null, data);
	}

	public CmCardInvalidValidationData(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
