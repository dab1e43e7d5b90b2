/*
 * Builds one fixed kind of event record tagged with three categories, Warning, SoftwareError and
 * LegacyEventLogEvent, in that order. All constructors route through the three-argument one, which
 * alone calls the superclass and uses null for omitted contexts, parameters or data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class PerfmonFailedToLoadDll extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    /**
     * The constructor does not read this field but repeats the literal, so both must stay equal
     * for EVENT_ID to describe the records built here.
     */
    public static final int EVENT_ID = -2147483635;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public static final int SUPPORT_ID = AEventRecord.getLowWord(-2147483635);

    /**
     * A one-element array holding the autoboxed Integer 0; being static, it is the same array
     * object for every record of this class.
     */
    private static final Object[] PARAM_SOURCES = { 0 };

    public PerfmonFailedToLoadDll() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public PerfmonFailedToLoadDll(final AContext[] contexts) {
        this(contexts, (Object[]) null, (byte[]) null);
    }

    public PerfmonFailedToLoadDll(final AContext[] contexts, final byte[] data) {
        this(contexts, (Object[]) null, data);
    }

    public PerfmonFailedToLoadDll(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, (byte[]) null);
    }

    public PerfmonFailedToLoadDll(final AContext[] contexts, final Object[] parameters, final byte[] data) {
        super(-2147483635, "RealtimeSDK", AEventRecord.getLowWord(-2147483635),
                new ACategory[] { Warning.getInstance(), SoftwareError.getInstance(), LegacyEventLogEvent.getInstance() },
                contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public PerfmonFailedToLoadDll(final byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    /**
     * A bare null is ambiguous among the one-argument overloads, since byte[] and Object[] are
     * unrelated types; callers cast it to choose.
     */
    public PerfmonFailedToLoadDll(final Object[] parameters) {
        this((AContext[]) null, parameters, (byte[]) null);
    }

    public PerfmonFailedToLoadDll(final Object[] parameters, final byte[] data) {
        this((AContext[]) null, parameters, data);
    }
}
