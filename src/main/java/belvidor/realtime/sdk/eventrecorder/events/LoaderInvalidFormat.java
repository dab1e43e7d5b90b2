/*
 * An error-level loader event record with four parameter sources. Each of its constructors funnels
 * into the three-argument one, which passes AEventRecord the static ID, interface name, support
 * ID, sources and null close lists, plus a new category array.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class LoaderInvalidFormat extends AEventRecord
{
    /**
     * Four boxed integers, 0 through 3, kept in one static array that every instance passes to the
     * base constructor, so writing to an element would affect all records.
     */
    private static final Object[] PARAM_SOURCES = { 0, 1, 2, 3 };

    /** Event record ID. */
    public static final int EVENT_ID = 0xc0001489;
    /** Event support ID part. */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public LoaderInvalidFormat()
    {
        this(null, null, null);
    }

    public LoaderInvalidFormat(AContext[] contexts, Object[] params, byte[] data)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
              new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance() },
              contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public LoaderInvalidFormat(AContext[] contexts, Object[] params)
    {
        this(contexts, params, null);
    }

    /**
     * The cast makes the first argument's type explicit; params goes through and data is null.
     */
    public LoaderInvalidFormat(Object[] params)
    {
        this((AContext[]) null, params, null);
    }

    public LoaderInvalidFormat(Object[] params, byte[] data)
    {
        this(null, params, data);
    }

    public LoaderInvalidFormat(AContext[] contexts)
    {
        this(contexts, null, null);
    }

    public LoaderInvalidFormat(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    public LoaderInvalidFormat(byte[] data)
    {
        this(null, null, data);
    }
}
