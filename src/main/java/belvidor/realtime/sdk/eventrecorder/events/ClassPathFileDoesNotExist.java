/*
 * Builds one fixed kind of AEventRecord tagged Error and ConfigurationError, with a single-entry
 * parameter source table holding the integer 0. All seven shorter constructors pad their missing
 * arguments with null and chain to the three-argument constructor. Any change to what the
 * superclass receives therefore belongs only there.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

public class ClassPathFileDoesNotExist extends AEventRecord {
	private static final Object[] PARAM_SOURCES = {
			0
	};
	public static final int EVENT_ID = -1073736423;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(-1073736423);
	/**
	 * Both closing tables are null for this event and reach the superclass as null from every
	 * constructor path.
	 */
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public ClassPathFileDoesNotExist() {
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public ClassPathFileDoesNotExist(AContext[] context, Object[] detail, byte[] data) {
		// The literal id here must equal EVENT_ID, since SUPPORT_ID is computed from its own copy
		// of the same number.
		super(
				-1073736423,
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

	public ClassPathFileDoesNotExist(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	public ClassPathFileDoesNotExist(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public ClassPathFileDoesNotExist(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	public ClassPathFileDoesNotExist(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public ClassPathFileDoesNotExist(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	public ClassPathFileDoesNotExist(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
