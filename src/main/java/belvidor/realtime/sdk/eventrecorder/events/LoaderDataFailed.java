/*
 * An error-level loader event record with no parameter sources. Every constructor ends in the
 * three-argument one, which builds the category array and calls AEventRecord with the static
 * settings and whatever contexts, params and data the caller gave, using null for anything
 * omitted.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderDataFailed extends AEventRecord
{
    /**
     * Null rather than an array, so the base constructor receives null here for every instance,
     * whatever params are passed.
     */
    private static final Object[] PARAM_SOURCES = null;

    /** Event record ID. */
    public static final int EVENT_ID = 0xc0001490;
    /** Event support ID part. */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public LoaderDataFailed()
    {
        this(null, null, null);
    }

    public LoaderDataFailed(AContext[] contexts, Object[] params, byte[] data)
    {
        // Error is fully qualified because the bare name would resolve to java.lang.Error, which
        // every Java file imports implicitly.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
              new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance() },
              contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public LoaderDataFailed(AContext[] contexts, Object[] params)
    {
        this(contexts, params, null);
    }

    public LoaderDataFailed(Object[] params)
    {
        this((AContext[]) null, params, null);
    }

    public LoaderDataFailed(Object[] params, byte[] data)
    {
        this(null, params, data);
    }

    public LoaderDataFailed(AContext[] contexts)
    {
        this(contexts, null, null);
    }

    public LoaderDataFailed(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    /**
     * Data-only record: contexts and params both reach the base as null.
     */
    public LoaderDataFailed(byte[] data)
    {
        this(null, null, data);
    }
}
