/*
 * Defines the event record for a failure to register a SAP, tagged with only two categories, Error
 * and OperationalIssue, unlike siblings that add LegacyEventLogEvent. Each constructor ends in the
 * full three-argument form, which passes the fixed identity constants and parameter sources to
 * AEventRecord together with whichever context, detail and data arrays the caller gave,
 * substituting null for the rest.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class IpcFailedToRegisterSap extends AEventRecord {

    /**
     * SapContext, then integer 0, then ExceptionContext, passed to the base class in this order.
     */
    private static final Object[] PARAM_SOURCES = { SapContext.class, 0, ExceptionContext.class };
    public static final int EVENT_ID = -1073741399;
    /**
     * Obtained from EVENT_ID via the base class helper during class initialisation, not as a
     * separate literal.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public IpcFailedToRegisterSap() {
        this(null, null, null);
    }
    
    public IpcFailedToRegisterSap(final AContext[] context, final Object[] detail, final byte[] data) {
        // The category list here has no LegacyEventLogEvent. Adding one means appending its
        // getInstance() call to this array. Error stays fully qualified to avoid java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance() },
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }
    
    /**
     * The two-array overloads clash on (null, null): this one, (Object[], byte[]) and (AContext[],
     * byte[]) all match, and none is more specific.
     */
    public IpcFailedToRegisterSap(final AContext[] context, final Object[] detail) {
        this(context, detail, null);
    }
    
    public IpcFailedToRegisterSap(final Object[] detail) {
        this(null, detail, null);
    }
    
    public IpcFailedToRegisterSap(final Object[] detail, final byte[] data) {
        this(null, detail, data);
    }
    
    public IpcFailedToRegisterSap(final AContext[] context) {
        this(context, null, null);
    }
    
    public IpcFailedToRegisterSap(final AContext[] context, final byte[] data) {
        this(context, null, data);
    }
    
    public IpcFailedToRegisterSap(final byte[] data) {
        this(null, null, data);
    }

}
