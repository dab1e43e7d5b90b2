/*
 * Creates an error record in the Error, SystemicAlert and OperationalIssue categories, without
 * LegacyEventLogEvent. Its parameter sources pair an index with ExceptionContext. Each shorter
 * constructor replaces what it lacks with null and chains to the three-argument constructor. That
 * constructor is the only one that calls AEventRecord, so the constants are applied in one place.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class IpcCryptoOperationFailed extends AEventRecord {

    /**
     * Two entries: Integer 0 and the ExceptionContext class object. Interpreting them is left to
     * AEventRecord. The array is shared by every instance and must not be modified.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, ExceptionContext.class };
    public static final int EVENT_ID = 0xc00001aa;
    /**
     * Derived at class initialisation from EVENT_ID through the inherited getLowWord.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    /**
     * This and CLOSES_SUPPORT_IDS stay null, so the record closes nothing.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public IpcCryptoOperationFailed() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    /**
     * Error is fully qualified so it does not bind to java.lang.Error. SystemicAlert sits second
     * in the fresh categories array.
     */
    public IpcCryptoOperationFailed(AContext[] context, Object[] detail, byte[] data) {
        super(/*event id*/EVENT_ID, /*support interface*/SUPPORT_INTERFACE, /*support id*/SUPPORT_ID,
                /*categories*/new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SystemicAlert.getInstance(), OperationalIssue.getInstance()},
                /*context*/context,
                /*params*/detail, /*param sources*/PARAM_SOURCES, /*closes*/CLOSES, /*closes support ids*/CLOSES_SUPPORT_IDS, /*data*/data);
    }

    public IpcCryptoOperationFailed(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public IpcCryptoOperationFailed(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public IpcCryptoOperationFailed(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public IpcCryptoOperationFailed(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public IpcCryptoOperationFailed(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public IpcCryptoOperationFailed(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
