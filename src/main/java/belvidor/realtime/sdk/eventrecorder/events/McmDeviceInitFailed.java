/*
 * Defines an MCM Server event record whose only parameter source is a context class rather than an
 * index. The overloaded constructors all chain to the three-argument one. That constructor
 * supplies the fixed identifiers and the error, operational issue and legacy categories, then
 * hands everything with the caller's context, detail and data to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.HsmContext;

public class McmDeviceInitFailed extends AEventRecord {
    /**
     * A single entry, the HsmContext class object, with no integer index.
     */
    private static final Object[] PARAM_SOURCES = {HsmContext.class};

    public static final int EVENT_ID = 0xC00000C8;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "MCM Server";

    public McmDeviceInitFailed() {
        this(null, null, null);
    }

    /**
     * Only context, detail and data vary between records of this class, and each may be null.
     * Everything else is fixed per class.
     */
    public McmDeviceInitFailed(AContext[] context, Object[] detail, byte[] data) {
        super(  EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID,
                new ACategory[] {
                    belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                    belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(),
                    belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() 
                },
                context,
                detail,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                data
            );
    }

    public McmDeviceInitFailed(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public McmDeviceInitFailed(Object[] detail) {
        this(null, detail, null);
    }

    public McmDeviceInitFailed(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public McmDeviceInitFailed(AContext[] context) {
        this(context, null, null);
    }

    public McmDeviceInitFailed(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    /**
     * The byte[] overload is the only one-argument form that accepts raw data. Context and detail
     * both become null.
     */
    public McmDeviceInitFailed(byte[] data) {
        this(null, null, data);
    }
}
