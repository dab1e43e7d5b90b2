/*
 * Defines the event record for an internal error, tagged Error and SoftwareError, with fixed
 * identity constants handed to AEventRecord. The convenience constructors pass null for each
 * omitted context, detail or data argument to the three-argument constructor, the only one that
 * calls super. So every instance shares the same categories and parameter sources.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class IpcInternalError extends AEventRecord {

    /**
     * Two integers then the ExceptionContext class token, in the order the base class receives
     * them.
     */
    private static final Object[] PARAM_SOURCES = { 0, 1, ExceptionContext.class };
    public static final int EVENT_ID = -1073741403;
    /**
     * Computed from EVENT_ID at class load by getLowWord, so the two values cannot drift apart.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public IpcInternalError() {
        this(null, null, null);
    }
    
    public IpcInternalError(final AContext[] context, final Object[] detail, final byte[] data) {
        // Error is package-qualified because an unqualified Error would refer to java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SoftwareError.getInstance() },
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }
    
    public IpcInternalError(final AContext[] context, final Object[] detail) {
        this(context, detail, null);
    }
    
    /**
     * A bare null literal here is ambiguous among the Object[], AContext[] and byte[] one-argument
     * overloads. Cast it to the intended type.
     */
    public IpcInternalError(final Object[] detail) {
        this(null, detail, null);
    }
    
    public IpcInternalError(final Object[] detail, final byte[] data) {
        this(null, detail, data);
    }
    
    public IpcInternalError(final AContext[] context) {
        this(context, null, null);
    }
    
    public IpcInternalError(final AContext[] context, final byte[] data) {
        this(context, null, data);
    }
    
    public IpcInternalError(final byte[] data) {
        this(null, null, data);
    }

}
