/*
 * Builds one fixed kind of AEventRecord tagged Warning, Declined and LegacyEventLogEvent. It
 * shares that category set with the address and validation-data events. Its fifth context type is
 * CardContext rather than PanContext, followed by the integers 0, 1 and 2. Shorter constructors
 * null-fill their missing arguments and delegate to the three-argument constructor, whose super
 * call sets all state.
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

public class CmCardInvalidExpiryDate extends AEventRecord {
	/**
	 * Eight entries, five Class objects then three autoboxed Integers, passed unchanged to the
	 * superclass.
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

	public static final int EVENT_ID = -2147478095;
	/**
	 * Computed at class initialisation from the literal -2147478095, which the super call repeats,
	 * so EVENT_ID and both literals must stay identical.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(-2147478095);

	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public CmCardInvalidExpiryDate() {
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public CmCardInvalidExpiryDate(AContext[] context, Object[] detail, byte[] data) {
		super(
				-2147478095,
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

	public CmCardInvalidExpiryDate(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	public CmCardInvalidExpiryDate(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public CmCardInvalidExpiryDate(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	public CmCardInvalidExpiryDate(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public CmCardInvalidExpiryDate(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	public CmCardInvalidExpiryDate(byte[] data) {
		// Example: new CmCardInvalidExpiryDate(bytes) reaches super with a null context and null
		// detail.
		this((AContext[]) null, (Object[]) null, data);
	}
}
