/*
 * An error-level loader event record with one parameter source. EVENT_ID is a compile-time
 * constant that other classes inline when compiled, while SUPPORT_ID is computed by
 * AEventRecord.getLowWord when this class initializes, so it is read at run time. All constructors
 * end at the three-argument one.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderFileNotFound extends AEventRecord
{
    /**
     * A one-element array holding the integer 0, passed as is to the base constructor by every
     * instance.
     */
    private static final Object[] PARAM_SOURCES = { 0 };

    /** Event record ID. */
    public static final int EVENT_ID = 0xc0001491;
    /** Event support ID part. */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public LoaderFileNotFound()
    {
        this(null, null, null);
    }

    public LoaderFileNotFound(AContext[] contexts, Object[] params, byte[] data)
    {
        // Contexts, params and data pass through unchanged; this class does not check them for
        // null or length.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
              new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance() },
              contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public LoaderFileNotFound(AContext[] contexts, Object[] params)
    {
        this(contexts, params, null);
    }

    public LoaderFileNotFound(Object[] params)
    {
        this((AContext[]) null, params, null);
    }

    public LoaderFileNotFound(Object[] params, byte[] data)
    {
        this(null, params, data);
    }

    public LoaderFileNotFound(AContext[] contexts)
    {
        this(contexts, null, null);
    }

    public LoaderFileNotFound(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    public LoaderFileNotFound(byte[] data)
    {
        this(null, null, data);
    }
}
