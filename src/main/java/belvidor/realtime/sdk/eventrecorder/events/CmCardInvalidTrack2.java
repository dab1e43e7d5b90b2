/*
 * Builds one fixed kind of AEventRecord tagged only Warning and LegacyEventLogEvent, without the
 * Declined category that the address, expiry-date and validation-data events carry. Its parameter
 * source table names five context types ending in PanContext, then the integers 0, 1 and 2. All
 * seven shorter constructors null-fill missing arguments and chain to the three-argument
 * constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class CmCardInvalidTrack2 extends AEventRecord {
	private static final Object[] PARAM_SOURCES = {
			NodeContext.class,
			AcquirerContext.class,
			CardAcceptorContext.class,
			TerminalContext.class,
			PanContext.class,
			0,
			1,
			2
	};

	public static final int EVENT_ID = -2147478097;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(-2147478097);

	/**
	 * Null closing tables, handed to the superclass as null by every constructor path.
	 */
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public CmCardInvalidTrack2() {
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public CmCardInvalidTrack2(AContext[] context, Object[] detail, byte[] data) {
		// The id literal must match EVENT_ID, and the two-element category array is rebuilt on
		// each construction from the category singletons.
		super(
				-2147478097,
				"RealtimeSDK",
				SUPPORT_ID,
				new ACategory[] {
						Warning.getInstance(),
						LegacyEventLogEvent.getInstance() },
				context,
				detail,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				data);
	}

	public CmCardInvalidTrack2(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	/**
	 * Example: new CmCardInvalidTrack2(detail) becomes this(null, detail, null), so context and
	 * data reach super as null.
	 */
	public CmCardInvalidTrack2(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public CmCardInvalidTrack2(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	public CmCardInvalidTrack2(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public CmCardInvalidTrack2(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	public CmCardInvalidTrack2(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
