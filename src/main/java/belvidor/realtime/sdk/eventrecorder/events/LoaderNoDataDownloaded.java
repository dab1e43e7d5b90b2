/*
 * An error-level loader event record with one parameter source. Its eight constructors cover all
 * eight mixes of contexts, params and data. Every one apart from the three-argument form forwards
 * to it with null for what it omits.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderNoDataDownloaded extends AEventRecord
{
    /**
     * A one-element array holding 0, handed unchanged to the base constructor.
     */
    private static final Object[] PARAM_SOURCES = { 0 };

    /** Event record ID. */
    public static final int EVENT_ID = 0xc0001484;
    /** Event support ID part. */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    /**
     * The same literal interface name as the other events here; the base receives it along with
     * EVENT_ID and SUPPORT_ID.
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public LoaderNoDataDownloaded()
    {
        this(null, null, null);
    }

    public LoaderNoDataDownloaded(AContext[] contexts, Object[] params, byte[] data)
    {
        // The categories array is new on every call, but its elements come from each category's
        // getInstance.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
              new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance() },
              contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public LoaderNoDataDownloaded(AContext[] contexts, Object[] params)
    {
        this(contexts, params, null);
    }

    public LoaderNoDataDownloaded(Object[] params)
    {
        this((AContext[]) null, params, null);
    }

    public LoaderNoDataDownloaded(Object[] params, byte[] data)
    {
        this(null, params, data);
    }

    public LoaderNoDataDownloaded(AContext[] contexts)
    {
        this(contexts, null, null);
    }

    public LoaderNoDataDownloaded(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    /**
     * Data-only records keep contexts and params null.
     */
    public LoaderNoDataDownloaded(byte[] data)
    {
        this(null, null, data);
    }
}
