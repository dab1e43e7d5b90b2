/*
 * Builds the warning record for a delayed resynchronisation with the remote node that ended in an
 * error, tagged Warning and ConfigurationError. Construction always funnels through the
 * three-argument constructor, which passes the fixed id, interface name, categories and parameter
 * sources to the superclass. Context, detail and data are whatever the caller gave, or null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.DelayedResyncContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * (-2147478401) Transaction Manager attempted to perform delayed start against
 * the remote node but was unable to complete the action because of an error.
 * Delayed resynchronization will be re-attempted after a configurable time
 * elapses. 
 * 
 */
public class TranmgrDelayedResyncError extends AEventRecord {
    /**
     * DelayedResyncContext comes before ExceptionContext, and the array goes to the superclass in
     * this order.
     */
    private static final Object[] PARAM_SOURCES = { DelayedResyncContext.class, ExceptionContext.class };

    public static final int EVENT_ID = -2147478401;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Null rather than an empty array, like CLOSES_SUPPORT_IDS; both are handed to the superclass
     * untouched.
     */
    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrDelayedResyncError() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public TranmgrDelayedResyncError(AContext[] context, Object[] detail, byte[] data) {
        // Each construction allocates its own category array, so no two records are given the same
        // array object.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), ConfigurationError.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrDelayedResyncError(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public TranmgrDelayedResyncError(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public TranmgrDelayedResyncError(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public TranmgrDelayedResyncError(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public TranmgrDelayedResyncError(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public TranmgrDelayedResyncError(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
