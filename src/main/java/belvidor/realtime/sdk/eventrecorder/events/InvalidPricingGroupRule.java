/*
 * Produces an error record tagged with the Error, ConfigurationError and LegacyEventLogEvent
 * categories. Each convenience constructor fills null for the omitted arguments and calls the
 * three-argument constructor. That constructor alone forwards to AEventRecord, together with the
 * fixed ids, the two-entry parameter-source table and the null close lists.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class InvalidPricingGroupRule extends AEventRecord {

    /**
     * Two Integer entries, 0 and 1, shared by all instances through this static field. Changing an
     * element would alter every record.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, 1 };
    public static final int EVENT_ID = 0xc0000325;
    /**
     * Computed from EVENT_ID by getLowWord from AEventRecord when the class loads.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public InvalidPricingGroupRule() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public InvalidPricingGroupRule(AContext[] context, Object[] detail, byte[] data) {
        // The fully qualified Error keeps the name from binding to java.lang.Error. Context,
        // detail and data pass through untouched and may each be null.
        super(/*event id*/EVENT_ID, /*support interface*/SUPPORT_INTERFACE, /*support id*/SUPPORT_ID,
                /*categories*/new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance()},
                /*context*/context,
                /*params*/detail, /*param sources*/PARAM_SOURCES, /*closes*/CLOSES, /*closes support ids*/CLOSES_SUPPORT_IDS, /*data*/data);
    }

    public InvalidPricingGroupRule(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    /**
     * A bare null does not compile for the one-argument constructors, since the byte[] and
     * AContext[] forms tie, so cast it.
     */
    public InvalidPricingGroupRule(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public InvalidPricingGroupRule(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public InvalidPricingGroupRule(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public InvalidPricingGroupRule(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public InvalidPricingGroupRule(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
