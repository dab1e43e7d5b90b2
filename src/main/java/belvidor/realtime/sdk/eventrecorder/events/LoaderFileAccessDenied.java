/*
 * A warning-level loader event record with one parameter source. Its eight constructors form a
 * chain in which every one but the three-argument form forwards to it, supplying null for any of
 * contexts, params or data that it does not take. The three-argument form alone calls
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class LoaderFileAccessDenied extends AEventRecord
{
    /**
     * One boxed 0, the same array object for every instance.
     */
    private static final Object[] PARAM_SOURCES = { 0 };

    /** Event record ID. */
    public static final int EVENT_ID = 0x80001499;
    /** Event support ID part. */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public LoaderFileAccessDenied()
    {
        this(null, null, null);
    }

    public LoaderFileAccessDenied(AContext[] contexts, Object[] params, byte[] data)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
              new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance() },
              contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public LoaderFileAccessDenied(AContext[] contexts, Object[] params)
    {
        this(contexts, params, null);
    }

    public LoaderFileAccessDenied(Object[] params)
    {
        this((AContext[]) null, params, null);
    }

    public LoaderFileAccessDenied(Object[] params, byte[] data)
    {
        this(null, params, data);
    }

    public LoaderFileAccessDenied(AContext[] contexts)
    {
        this(contexts, null, null);
    }

    public LoaderFileAccessDenied(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    /**
     * Passing a bare null to any one-argument constructor fails to compile, because null fits the
     * Object[], AContext[] and byte[] overloads and byte[] is unrelated to the other two, so no
     * choice is most specific.
     */
    public LoaderFileAccessDenied(byte[] data)
    {
        this(null, null, data);
    }
}
