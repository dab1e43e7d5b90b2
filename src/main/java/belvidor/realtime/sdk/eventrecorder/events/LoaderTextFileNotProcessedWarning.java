/*
 * Builds one fixed kind of event record on top of AEventRecord and keeps no instance state of its
 * own. Every constructor ends in the three-argument constructor. That constructor passes the
 * static event id, the support interface name, the support id, a warning/legacy/operational
 * category list and the static parameter sources to the superclass. It also passes the caller's
 * context, detail and data, with any argument a shorter overload omits arriving as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class LoaderTextFileNotProcessedWarning extends AEventRecord {
    /**
     * Holds two boxed Integer entries, 0 and 1. The array is static, so every instance passes the
     * superclass the same array object.
     */
    private static final Object[] PARAM_SOURCES = {0, 1};

    public static final int EVENT_ID = 0x80001492;
    /**
     * Computed once at class initialisation by the inherited getLowWord helper from EVENT_ID, so
     * editing EVENT_ID changes this value as well.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    /**
     * Both close arrays are null here and reach the superclass unchanged in adjacent constructor
     * arguments.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public LoaderTextFileNotProcessedWarning() {
        this(null, null, null);
    }

    public LoaderTextFileNotProcessedWarning(AContext[] context, Object[] detail, byte[] data) {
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

    public LoaderTextFileNotProcessedWarning(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public LoaderTextFileNotProcessedWarning(Object[] detail) {
        this(null, detail, null);
    }

    public LoaderTextFileNotProcessedWarning(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public LoaderTextFileNotProcessedWarning(AContext[] context) {
        this(context, null, null);
    }

    public LoaderTextFileNotProcessedWarning(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public LoaderTextFileNotProcessedWarning(byte[] data) {
        this(null, null, data);
    }
}
