/*
 * Yields a warning record carrying the ConfigurationError and LegacyEventLogEvent categories.
 * Whichever constructor is used, control ends in the three-argument constructor. There the
 * caller's possibly null context, detail and data join the class constants in a single call to
 * AEventRecord's constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class InvalidSystemPropertyValue extends AEventRecord {

    /**
     * Three entries: null first, then Integers 0 and 1. How the leading null is handled rests with
     * AEventRecord. The array is static and shared, so it must not be written to.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { null, 0, 1 };
    public static final int EVENT_ID = 0x80000008;
    /**
     * Set once, from EVENT_ID, by the inherited getLowWord.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    /**
     * No close lists are supplied, since this and CLOSES_SUPPORT_IDS are both null.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public InvalidSystemPropertyValue() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    /**
     * Warning comes first in the categories. A new categories array is allocated on every
     * construction.
     */
    public InvalidSystemPropertyValue(AContext[] context, Object[] detail, byte[] data) {
        super(/*event id*/EVENT_ID, /*support interface*/SUPPORT_INTERFACE, /*support id*/SUPPORT_ID,
                /*categories*/new ACategory[] {Warning.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance()},
                /*context*/context,
                /*params*/detail, /*param sources*/PARAM_SOURCES, /*closes*/CLOSES, /*closes support ids*/CLOSES_SUPPORT_IDS, /*data*/data);
    }

    public InvalidSystemPropertyValue(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public InvalidSystemPropertyValue(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public InvalidSystemPropertyValue(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public InvalidSystemPropertyValue(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    /**
     * Two untyped nulls would be ambiguous here against (AContext[], Object[]), so callers must
     * cast one.
     */
    public InvalidSystemPropertyValue(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public InvalidSystemPropertyValue(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
