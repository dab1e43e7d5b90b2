/*
 * Defines a single event record type: each constructor forwards to the three-argument one, which
 * passes AEventRecord a fixed event ID, support interface name, support ID, three categories,
 * parameter sources and null close lists, together with the caller's contexts, params and data.
 * The class-level values are static and shared by all instances, so only those three arguments
 * differ between records. The hex EVENT_ID has its top bit set, so as a Java int it is negative.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class LicensedApplicationOnInvalidHost extends AEventRecord
{
    /**
     * Holds the ApplicationContext class and a boxed 0; every instance passes this same array
     * object to the base constructor.
     */
    private static final Object[] PARAM_SOURCES = { ApplicationContext.class, 0 };

    /** Event record ID. */
    public static final int EVENT_ID = 0xc000026c;
    /** Event support ID part. */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public LicensedApplicationOnInvalidHost()
    {
        this(null, null, null);
    }

    public LicensedApplicationOnInvalidHost(AContext[] contexts, Object[] params, byte[] data)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
              new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SystemicAlert.getInstance(), OperationalIssue.getInstance() },
              contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public LicensedApplicationOnInvalidHost(AContext[] contexts, Object[] params)
    {
        this(contexts, params, null);
    }

    public LicensedApplicationOnInvalidHost(Object[] params)
    {
        this((AContext[]) null, params, null);
    }

    public LicensedApplicationOnInvalidHost(Object[] params, byte[] data)
    {
        this(null, params, data);
    }

    public LicensedApplicationOnInvalidHost(AContext[] contexts)
    {
        this(contexts, null, null);
    }

    public LicensedApplicationOnInvalidHost(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    public LicensedApplicationOnInvalidHost(byte[] data)
    {
        this(null, null, data);
    }
}
