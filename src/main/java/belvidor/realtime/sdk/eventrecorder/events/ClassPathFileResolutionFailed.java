/*
 * Builds one fixed kind of AEventRecord carrying the Error and ConfigurationError categories. Its
 * id differs by one from the class-path event beside it, so the two share categories and parameter
 * layout but remain distinct records. Every constructor ends in the three-argument one, which
 * makes the only super call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

public class ClassPathFileResolutionFailed extends AEventRecord {
	private static final Object[] PARAM_SOURCES = {
			0
	};
	public static final int EVENT_ID = -1073736424;
	/**
	 * Evaluated once, when the class initialises, from its own copy of the id literal, which must
	 * stay equal to EVENT_ID and to the number in the super call.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(-1073736424);
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public ClassPathFileResolutionFailed() {
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public ClassPathFileResolutionFailed(AContext[] context, Object[] detail, byte[] data) {
		super(
				-1073736424,
				"RealtimeSDK",
				SUPPORT_ID,
				new ACategory[] {
						belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
						ConfigurationError.getInstance() },
				context,
				detail,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				data);
	}

	public ClassPathFileResolutionFailed(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	public ClassPathFileResolutionFailed(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public ClassPathFileResolutionFailed(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	public ClassPathFileResolutionFailed(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public ClassPathFileResolutionFailed(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	/**
	 * Example: new ClassPathFileResolutionFailed(bytes) becomes this(null, null, bytes), so only
	 * the raw data reaches the superclass.
	 */
	public ClassPathFileResolutionFailed(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
