/*
 * Describes a warning-level loader event record whose categories are Warning, LegacyEventLogEvent
 * and OperationalIssue. Its seven convenience constructors differ only in which of contexts,
 * params and data they accept. Each one passes null for the rest to the three-argument
 * constructor, which alone calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class LoaderAttemptFailed extends AEventRecord
{
    /**
     * Two boxed integers, 0 then 1, shared by every instance and handed to the base constructor
     * next to params.
     */
    private static final Object[] PARAM_SOURCES = { 0, 1 };

    /** Event record ID. */
    public static final int EVENT_ID = 0x80001497;
    /** Event support ID part. */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public LoaderAttemptFailed()
    {
        this(null, null, null);
    }

    public LoaderAttemptFailed(AContext[] contexts, Object[] params, byte[] data)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
              new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance() },
              contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * A call such as new LoaderAttemptFailed(null, null) does not compile, because null fits all
     * three two-argument overloads and none is most specific, so cast the arguments to pick one.
     */
    public LoaderAttemptFailed(AContext[] contexts, Object[] params)
    {
        this(contexts, params, null);
    }

    public LoaderAttemptFailed(Object[] params)
    {
        this((AContext[]) null, params, null);
    }

    public LoaderAttemptFailed(Object[] params, byte[] data)
    {
        this(null, params, data);
    }

    public LoaderAttemptFailed(AContext[] contexts)
    {
        this(contexts, null, null);
    }

    public LoaderAttemptFailed(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    public LoaderAttemptFailed(byte[] data)
    {
        this(null, null, data);
    }
}
