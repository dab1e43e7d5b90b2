/*
 * Defines the event record for a failure to create a SAP, with the categories Error,
 * OperationalIssue and LegacyEventLogEvent and fixed identity constants. Every constructor reaches
 * the three-argument one, which alone calls the AEventRecord constructor. Callers choose only
 * which of the context, detail and data arrays to supply, and the rest become null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class IpcFailedToCreateSap extends AEventRecord {

    /**
     * An integer followed by the SapContext class token. This order is passed to the base class
     * unchanged, which differs from files that list the context class first.
     */
    private static final Object[] PARAM_SOURCES = { 0, SapContext.class };
    public static final int EVENT_ID = -1073741424;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Null for both close arrays, so no close lists reach the base class.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public IpcFailedToCreateSap() {
        this(null, null, null);
    }
    
    public IpcFailedToCreateSap(final AContext[] context, final Object[] detail, final byte[] data) {
        // Error needs the package-qualified name because plain Error would bind to
        // java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(),
                LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }
    
    public IpcFailedToCreateSap(final AContext[] context, final Object[] detail) {
        this(context, detail, null);
    }
    
    /**
     * Passing a bare null to a one-argument constructor is ambiguous across the Object[],
     * AContext[] and byte[] overloads and does not compile.
     */
    public IpcFailedToCreateSap(final Object[] detail) {
        this(null, detail, null);
    }
    
    public IpcFailedToCreateSap(final Object[] detail, final byte[] data) {
        this(null, detail, data);
    }
    
    public IpcFailedToCreateSap(final AContext[] context) {
        this(context, null, null);
    }
    
    public IpcFailedToCreateSap(final AContext[] context, final byte[] data) {
        this(context, null, data);
    }
    
    /**
     * Carries only raw bytes. Context and detail go to the base class as null.
     */
    public IpcFailedToCreateSap(final byte[] data) {
        this(null, null, data);
    }

}
