/*
 * Defines an MCM Server event record with no parameter sources and no close lists, categorised as
 * error, operational issue and legacy event log. All seven shorter constructors reduce to the
 * three-argument one. That constructor adds the static identifiers and categories and passes the
 * caller's context, detail and data, or null in their place, to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class McmRetriesExceeded extends AEventRecord {
    /**
     * Null, so this event passes no parameter source list to the superclass.
     */
    private static final Object[] PARAM_SOURCES = null;

    public static final int EVENT_ID = 0xC00000CA;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "MCM Server";

    public McmRetriesExceeded() {
        this(null, null, null);
    }

    /**
     * Every argument except context, detail and data is a static value of this class, so records
     * differ only in those three.
     */
    public McmRetriesExceeded(AContext[] context, Object[] detail, byte[] data) {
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

    public McmRetriesExceeded(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public McmRetriesExceeded(Object[] detail) {
        this(null, detail, null);
    }

    public McmRetriesExceeded(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public McmRetriesExceeded(AContext[] context) {
        this(context, null, null);
    }

    public McmRetriesExceeded(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public McmRetriesExceeded(byte[] data) {
        this(null, null, data);
    }
}
