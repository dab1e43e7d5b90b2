/*
 * Like LoaderDataFailed, this error-level loader event record lists no parameter sources and no
 * close IDs. Each constructor reaches the three-argument form, which is the only path into
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderFailed extends AEventRecord
{
    private static final Object[] PARAM_SOURCES = null;

    /** Event record ID. */
    public static final int EVENT_ID = 0xc000148e;
    /** Event support ID part. */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Both close lists are null, so every instance hands null for them to the base constructor.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Produces a record with no contexts, params or data; all three reach the base as null.
     */
    public LoaderFailed()
    {
        this(null, null, null);
    }

    public LoaderFailed(AContext[] contexts, Object[] params, byte[] data)
    {
        // A new category array is built on each construction, holding Error, LegacyEventLogEvent
        // and OperationalIssue in that order.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
              new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance() },
              contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public LoaderFailed(AContext[] contexts, Object[] params)
    {
        this(contexts, params, null);
    }

    public LoaderFailed(Object[] params)
    {
        // The cast only names the null's type; with a single three-argument constructor the call
        // resolves to it either way.
        this((AContext[]) null, params, null);
    }

    public LoaderFailed(Object[] params, byte[] data)
    {
        this(null, params, data);
    }

    public LoaderFailed(AContext[] contexts)
    {
        this(contexts, null, null);
    }

    public LoaderFailed(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    public LoaderFailed(byte[] data)
    {
        this(null, null, data);
    }
}
