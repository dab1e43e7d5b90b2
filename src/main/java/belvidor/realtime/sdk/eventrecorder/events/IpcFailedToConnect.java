/*
 * Defines the event record for a failed connection attempt: the categories Error, OperationalIssue
 * and LegacyEventLogEvent, and fixed identity constants, all passed to AEventRecord. The
 * convenience constructors fill any missing context, detail or data argument with null and
 * delegate to the full constructor, which is the only place super is called.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class IpcFailedToConnect extends AEventRecord {

    /**
     * Four entries alternating a context class token and an integer (SapContext, 0,
     * EndpointContext, 1). The base class gets them positionally, so adding or moving one shifts
     * every later position.
     */
    private static final Object[] PARAM_SOURCES = { SapContext.class, 0, EndpointContext.class, 1 };
    public static final int EVENT_ID = -1073741418;
    /**
     * Taken from EVENT_ID through getLowWord when the class initialises. Change EVENT_ID and this
     * follows.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public IpcFailedToConnect() {
        this(null, null, null);
    }
    
    public IpcFailedToConnect(final AContext[] context, final Object[] detail, final byte[] data) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(),
                LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * With new IpcFailedToConnect(null, null), this overload, (Object[], byte[]) and (AContext[],
     * byte[]) all apply and none is most specific, so the call fails to compile; cast at least one
     * argument.
     */
    public IpcFailedToConnect(final AContext[] context, final Object[] detail) {
        this(context, detail, null);
    }
    
    public IpcFailedToConnect(final Object[] detail) {
        this(null, detail, null);
    }
    
    public IpcFailedToConnect(final Object[] detail, final byte[] data) {
        this(null, detail, data);
    }
    
    public IpcFailedToConnect(final AContext[] context) {
        this(context, null, null);
    }
    
    public IpcFailedToConnect(final AContext[] context, final byte[] data) {
        this(context, null, data);
    }
    
    public IpcFailedToConnect(final byte[] data) {
        this(null, null, data);
    }

}
