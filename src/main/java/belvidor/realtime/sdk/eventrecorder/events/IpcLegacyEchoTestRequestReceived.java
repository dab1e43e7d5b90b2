/*
 * Defines the event record raised when a legacy echo test request arrives, tagged Warning,
 * SystemicAlert and LegacyEventLogEvent. Its only parameter source is the SapContext class token.
 * Every constructor delegates to the three-argument one, the single caller of AEventRecord's
 * constructor, passing null for whichever of context, detail and data it lacks, so identity and
 * categories never vary between instances.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class IpcLegacyEchoTestRequestReceived extends AEventRecord {

    /**
     * Holds only a context class token, with no integer entries, so the caller's detail array has
     * no matching entry here.
     */
    private static final Object[] PARAM_SOURCES = { SapContext.class };
    public static final int EVENT_ID = -2147483234;
    /**
     * Obtained from EVENT_ID through getLowWord at class initialisation, so it changes whenever
     * EVENT_ID does.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    /**
     * Same interface string as the sibling event classes, passed to the base constructor as is.
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public IpcLegacyEchoTestRequestReceived() {
        this(null, null, null);
    }
    
    public IpcLegacyEchoTestRequestReceived(final AContext[] context, final Object[] detail, final byte[] data) {
        // SystemicAlert replaces the OperationalIssue used by the echo-test disconnect event. The
        // array is rebuilt on each construction.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(),
                SystemicAlert.getInstance(), LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES,
                CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * A call with (null, null) matches this overload, (Object[], byte[]) and (AContext[], byte[])
     * equally and fails to compile.
     */
    public IpcLegacyEchoTestRequestReceived(final AContext[] context, final Object[] detail) {
        this(context, detail, null);
    }
    
    public IpcLegacyEchoTestRequestReceived(final Object[] detail) {
        this(null, detail, null);
    }
    
    public IpcLegacyEchoTestRequestReceived(final Object[] detail, final byte[] data) {
        this(null, detail, data);
    }
    
    public IpcLegacyEchoTestRequestReceived(final AContext[] context) {
        this(context, null, null);
    }
    
    public IpcLegacyEchoTestRequestReceived(final AContext[] context, final byte[] data) {
        this(context, null, data);
    }
    
    public IpcLegacyEchoTestRequestReceived(final byte[] data) {
        this(null, null, data);
    }

}
