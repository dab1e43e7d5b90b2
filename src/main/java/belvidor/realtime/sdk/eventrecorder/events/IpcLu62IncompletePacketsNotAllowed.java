/*
 * Defines the event record raised when incomplete packets are not allowed on an LU 6.2 path,
 * tagged Warning, OperationalIssue and LegacyEventLogEvent. Its parameter sources are two context
 * class tokens. Each convenience constructor passes null for missing context, detail or data to
 * the three-argument constructor, the one place AEventRecord's constructor is called, so identity
 * constants and categories are fixed for all instances.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class IpcLu62IncompletePacketsNotAllowed extends AEventRecord {

    /**
     * SapContext then EndpointContext, with no integer entries, so this record lists no detail
     * positions. Keep the order, since the base class receives it positionally.
     */
    private static final Object[] PARAM_SOURCES = { SapContext.class, EndpointContext.class };
    public static final int EVENT_ID = -2147483245;
    /**
     * Derived from EVENT_ID by getLowWord at class initialisation, so editing EVENT_ID is enough
     * to move both.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * No close lists: both arrays go to the base class as null.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public IpcLu62IncompletePacketsNotAllowed() {
        this(null, null, null);
    }
    
    public IpcLu62IncompletePacketsNotAllowed(final AContext[] context, final Object[] detail, final byte[] data) {
        // A fresh category array per record. Warning is first here, whereas the error-level events
        // put Error first.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(),
                OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES,
                CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * A call with two null literals is ambiguous among this overload, (Object[], byte[]) and
     * (AContext[], byte[]) and does not compile; cast an argument.
     */
    public IpcLu62IncompletePacketsNotAllowed(final AContext[] context, final Object[] detail) {
        this(context, detail, null);
    }
    
    public IpcLu62IncompletePacketsNotAllowed(final Object[] detail) {
        this(null, detail, null);
    }
    
    public IpcLu62IncompletePacketsNotAllowed(final Object[] detail, final byte[] data) {
        this(null, detail, data);
    }
    
    public IpcLu62IncompletePacketsNotAllowed(final AContext[] context) {
        this(context, null, null);
    }
    
    public IpcLu62IncompletePacketsNotAllowed(final AContext[] context, final byte[] data) {
        this(context, null, data);
    }
    
    /**
     * Only the raw data is supplied. Context and detail reach the base class as null.
     */
    public IpcLu62IncompletePacketsNotAllowed(final byte[] data) {
        this(null, null, data);
    }

}
