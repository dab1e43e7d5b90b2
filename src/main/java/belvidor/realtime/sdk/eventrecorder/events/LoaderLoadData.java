/*
 * An informational loader event record, the only one here whose first category is Informational
 * rather than Warning or Error. Its hex EVENT_ID has the top bit clear, so unlike the error-level
 * IDs it is a positive Java int. Constructors chain to the three-argument form, the sole caller of
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderLoadData extends AEventRecord
{
    /**
     * A single boxed 0, shared by every instance.
     */
    private static final Object[] PARAM_SOURCES = { 0 };

    /** Event record ID. */
    public static final int EVENT_ID = 0x4000148c;
    /** Event support ID part. */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public LoaderLoadData()
    {
        this(null, null, null);
    }

    public LoaderLoadData(AContext[] contexts, Object[] params, byte[] data)
    {
        // Only contexts, params and data come from the caller; everything else is fixed for the
        // class.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
              new ACategory[] { Informational.getInstance(), LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance() },
              contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public LoaderLoadData(AContext[] contexts, Object[] params)
    {
        this(contexts, params, null);
    }

    public LoaderLoadData(Object[] params)
    {
        this((AContext[]) null, params, null);
    }

    public LoaderLoadData(Object[] params, byte[] data)
    {
        this(null, params, data);
    }

    public LoaderLoadData(AContext[] contexts)
    {
        this(contexts, null, null);
    }

    public LoaderLoadData(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    /**
     * With only data, contexts and params reach the base as null.
     */
    public LoaderLoadData(byte[] data)
    {
        this(null, null, data);
    }
}
