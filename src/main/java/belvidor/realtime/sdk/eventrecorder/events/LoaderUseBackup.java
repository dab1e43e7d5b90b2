/*
 * Declares another AEventRecord subclass with no fields beyond static constants. Seven convenience
 * constructors forward to the three-argument one and fill the omitted context, detail or data slot
 * with null. That constructor adds the event's fixed identifiers and its warning, legacy and
 * operational categories.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class LoaderUseBackup extends AEventRecord {
    /**
     * Null here, while other events in this package list sources. Null is what reaches the
     * superclass for every instance.
     */
    private static final Object[] PARAM_SOURCES = null;

    public static final int EVENT_ID = 0x80001488;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public LoaderUseBackup() {
        this(null, null, null);
    }

    /**
     * A new category array is allocated on each construction, so records never share it, and the
     * three getInstance calls run every time.
     */
    public LoaderUseBackup(AContext[] context, Object[] detail, byte[] data) {
        super(  EVENT_ID,
                SUPPORT_INTERFACE, 
                SUPPORT_ID,
                new ACategory[] {
                        belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
                        belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance(),
                        belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance() 
                },
                context, 
                detail, 
                PARAM_SOURCES, 
                CLOSES,
                CLOSES_SUPPORT_IDS,
                data
            );
    }

    public LoaderUseBackup(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public LoaderUseBackup(Object[] detail) {
        this(null, detail, null);
    }

    public LoaderUseBackup(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public LoaderUseBackup(AContext[] context) {
        this(context, null, null);
    }

    public LoaderUseBackup(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public LoaderUseBackup(byte[] data) {
        this(null, null, data);
    }
}
