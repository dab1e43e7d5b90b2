/*
 * Defines an event record with fixed identity, filed under software error and warning only. Every
 * constructor ends in the three-argument one. That constructor hands AEventRecord the static
 * identifiers, the two categories and a parameter source list that mixes a context class with an
 * index. It also passes along whatever context, detail and data the caller gave, with null for
 * anything omitted.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class MBeanReRegistrationFailure extends AEventRecord {
    /**
     * The first entry is the ApplicationContext class object and the second a boxed 0. How they
     * are read is decided inside AEventRecord.
     */
    private static final Object[] PARAM_SOURCES = {ApplicationContext.class, 0};

    public static final int EVENT_ID = 0x80001A2D;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public MBeanReRegistrationFailure() {
        this(null, null, null);
    }

    public MBeanReRegistrationFailure(AContext[] context, Object[] detail, byte[] data) {
        super(  EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory[] {
                        belvidor.realtime.sdk.eventrecorder.categories.SoftwareError.getInstance(),
                        belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
                },
                context, 
                detail, 
                PARAM_SOURCES, 
                CLOSES, 
                CLOSES_SUPPORT_IDS,
                data
            );
    }

    public MBeanReRegistrationFailure(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public MBeanReRegistrationFailure(Object[] detail) {
        this(null, detail, null);
    }

    public MBeanReRegistrationFailure(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public MBeanReRegistrationFailure(AContext[] context) {
        this(context, null, null);
    }

    public MBeanReRegistrationFailure(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public MBeanReRegistrationFailure(byte[] data) {
        this(null, null, data);
    }
}
