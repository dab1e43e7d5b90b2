/*
 * Builds one fixed kind of AEventRecord tagged with the Error and SoftwareError categories. Each
 * convenience constructor puts null in place of the context, detail or data it lacks and delegates
 * to the three-argument constructor. That constructor's single super call sets everything, so the
 * static tables here are shared by all instances.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.CertificateChainContext;

public class CertificateValidationError extends AEventRecord {
	/**
	 * Mixes a context type, CertificateChainContext.class, with the integer 0 autoboxed to
	 * Integer, and the superclass receives the table unchanged beside the caller's detail array.
	 */
	private static final Object[] PARAM_SOURCES = {
			CertificateChainContext.class,
			0
	};
	public static final int EVENT_ID = -1073740483;
	public static final int SUPPORT_ID = AEventRecord.getLowWord(-1073740483);
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public CertificateValidationError() {
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public CertificateValidationError(AContext[] context, Object[] detail, byte[] data) {
		// Error is fully qualified so the name is not read as java.lang.Error, and the category
		// array is built fresh on each construction.
		super(
				-1073740483,
				"RealtimeSDK",
				SUPPORT_ID,
				new ACategory[] {
						belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
						SoftwareError.getInstance() },
				context,
				detail,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				data);
	}

	public CertificateValidationError(AContext[] context, Object[] detail) {
		this(context, detail, (byte[]) null);
	}

	public CertificateValidationError(Object[] detail) {
		this((AContext[]) null, detail, (byte[]) null);
	}

	public CertificateValidationError(Object[] detail, byte[] data) {
		this((AContext[]) null, detail, data);
	}

	public CertificateValidationError(AContext[] context) {
		this(context, (Object[]) null, (byte[]) null);
	}

	public CertificateValidationError(AContext[] context, byte[] data) {
		this(context, (Object[]) null, data);
	}

	public CertificateValidationError(byte[] data) {
		this((AContext[]) null, (Object[]) null, data);
	}
}
