/*
 * Defines the warning counterpart of the internal-error event. Its parameter sources have the same
 * layout, but its only category is Warning. All overloads end in the three-argument constructor,
 * which gives AEventRecord the fixed identity constants plus the caller's context, detail and
 * data, each null when omitted.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class IpcInternalWarning extends AEventRecord {

    /**
     * Two integers then the ExceptionContext class token, in the same order as the internal-error
     * event. Changing one without the other makes the pair differ.
     */
    private static final Object[] PARAM_SOURCES = { 0, 1, ExceptionContext.class };
    public static final int EVENT_ID = -2147483226;
    /**
     * Derived from EVENT_ID by the base class helper when the class initialises.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public IpcInternalWarning() {
        this(null, null, null);
    }
    
    public IpcInternalWarning(final AContext[] context, final Object[] detail, final byte[] data) {
        // A one-element category array, built fresh for each record.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance() }, context, detail,
                PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }
    
    public IpcInternalWarning(final AContext[] context, final Object[] detail) {
        this(context, detail, null);
    }
    
    /**
     * The one-argument overloads cannot take a bare null, since Object[], AContext[] and byte[]
     * all match it and the call does not compile.
     */
    public IpcInternalWarning(final Object[] detail) {
        this(null, detail, null);
    }
    
    public IpcInternalWarning(final Object[] detail, final byte[] data) {
        this(null, detail, data);
    }
    
    public IpcInternalWarning(final AContext[] context) {
        this(context, null, null);
    }
    
    public IpcInternalWarning(final AContext[] context, final byte[] data) {
        this(context, null, data);
    }
    
    public IpcInternalWarning(final byte[] data) {
        this(null, null, data);
    }

}
