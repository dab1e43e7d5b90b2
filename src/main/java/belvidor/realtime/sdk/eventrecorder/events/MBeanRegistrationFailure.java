/*
 * Defines a record type that uses the same category pair and the same parameter source shape as
 * the re-registration event, but its own EVENT_ID. Constructors differ only in which of context,
 * detail and data they supply. Each one forwards to the three-argument constructor, which adds the
 * static values and calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class MBeanRegistrationFailure extends AEventRecord {
    /**
     * Pairs the ApplicationContext class with a boxed 0, in that order. Reordering the entries
     * changes what the superclass receives at each position.
     */
    private static final Object[] PARAM_SOURCES = {ApplicationContext.class, 0};

    public static final int EVENT_ID = 0x80001A2C;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Passes null for context, detail and data alike, so the record carries only the static
     * identifiers, categories and parameter sources.
     */
    public MBeanRegistrationFailure() {
        this(null, null, null);
    }

    public MBeanRegistrationFailure(AContext[] context, Object[] detail, byte[] data) {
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

    /**
     * With a literal null second argument, this overload ties with the (AContext[], byte[]) one
     * and the call is rejected as ambiguous. Cast the null to select one.
     */
    public MBeanRegistrationFailure(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public MBeanRegistrationFailure(Object[] detail) {
        this(null, detail, null);
    }

    public MBeanRegistrationFailure(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public MBeanRegistrationFailure(AContext[] context) {
        this(context, null, null);
    }

    public MBeanRegistrationFailure(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public MBeanRegistrationFailure(byte[] data) {
        this(null, null, data);
    }
}
