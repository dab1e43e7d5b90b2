/*
 * An error-level loader event record that carries no parameter sources and no close IDs. Its
 * convenience constructors only choose which arguments are null before reaching the three-argument
 * form, so any change to what reaches AEventRecord belongs in that form alone.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderIndexFailed extends AEventRecord
{
    /**
     * Null, so each record hands the base constructor null for parameter sources even when params
     * is non-null.
     */
    private static final Object[] PARAM_SOURCES = null;

    /** Event record ID. */
    public static final int EVENT_ID = 0xc000148a;
    /** Event support ID part. */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public LoaderIndexFailed()
    {
        this(null, null, null);
    }

    public LoaderIndexFailed(AContext[] contexts, Object[] params, byte[] data)
    {
        // The base receives its arguments in this order: ID, interface name, support ID,
        // categories, contexts, params, parameter sources, the two close lists, then data.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
              new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance() },
              contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public LoaderIndexFailed(AContext[] contexts, Object[] params)
    {
        this(contexts, params, null);
    }

    public LoaderIndexFailed(Object[] params)
    {
        this((AContext[]) null, params, null);
    }

    public LoaderIndexFailed(Object[] params, byte[] data)
    {
        this(null, params, data);
    }

    public LoaderIndexFailed(AContext[] contexts)
    {
        this(contexts, null, null);
    }

    public LoaderIndexFailed(AContext[] contexts, byte[] data)
    {
        // Contexts plus data, with params null.
        this(contexts, null, data);
    }

    public LoaderIndexFailed(byte[] data)
    {
        this(null, null, data);
    }
}
