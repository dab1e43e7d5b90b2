/*
 * Defines the event record for a failed library call, tagged Error, OperationalIssue and
 * LegacyEventLogEvent, with fixed identity constants passed to AEventRecord. All overloads reach
 * the three-argument constructor, which alone calls super, and each omitted context, detail or
 * data argument becomes null, so every instance shares the same categories and parameter sources.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class IpcLibraryCallFailed extends AEventRecord {

    /**
     * Holds only integers and no context class token. A context array given to this record has no
     * class entry here to go with it.
     */
    private static final Object[] PARAM_SOURCES = { 0, 1, 2 };
    public static final int EVENT_ID = -1073741423;
    /**
     * Computed once from EVENT_ID by the base class helper rather than hard-coded.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public IpcLibraryCallFailed() {
        this(null, null, null);
    }
    
    public IpcLibraryCallFailed(final AContext[] context, final Object[] detail, final byte[] data) {
        // Error is written with its package because plain Error would resolve to java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(),
                LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public IpcLibraryCallFailed(final AContext[] context, final Object[] detail) {
        this(context, detail, null);
    }
    
    /**
     * Passing a bare null to a one-argument constructor is a compile-time ambiguity among the
     * Object[], AContext[] and byte[] overloads.
     */
    public IpcLibraryCallFailed(final Object[] detail) {
        this(null, detail, null);
    }
    
    public IpcLibraryCallFailed(final Object[] detail, final byte[] data) {
        this(null, detail, data);
    }
    
    public IpcLibraryCallFailed(final AContext[] context) {
        this(context, null, null);
    }
    
    public IpcLibraryCallFailed(final AContext[] context, final byte[] data) {
        this(context, null, data);
    }
    
    /**
     * Sends only raw bytes to the base class; context and detail are null.
     */
    public IpcLibraryCallFailed(final byte[] data) {
        this(null, null, data);
    }

}
