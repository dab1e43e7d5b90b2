/*
 * Creates a warning-level record with ConfigurationError and LegacyEventLogEvent categories.
 * Constructors with fewer arguments fill the missing context, detail or data with null and chain
 * to the three-argument form. That form alone calls AEventRecord, with the class constants and the
 * caller's arrays unchanged.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class InvalidParticipantPropertyValue extends AEventRecord {

    /**
     * Four entries: a null first slot, then Integers 0, 1 and 2. What the null slot means is
     * decided by AEventRecord. The array is shared by all instances and must not be mutated.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { null, 0, 1, 2 };
    public static final int EVENT_ID = 0x8000003e;
    /**
     * Evaluated once, from EVENT_ID, via the inherited getLowWord.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    /**
     * Both close arrays are null, so no closed event ids are handed to the base class.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public InvalidParticipantPropertyValue() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    /**
     * Error is not among the categories, so no fully qualified name is needed here. A fresh
     * categories array is created for each record.
     */
    public InvalidParticipantPropertyValue(AContext[] context, Object[] detail, byte[] data) {
        super(/*event id*/EVENT_ID, /*support interface*/SUPPORT_INTERFACE, /*support id*/SUPPORT_ID,
                /*categories*/new ACategory[] {Warning.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance()},
                /*context*/context,
                /*params*/detail, /*param sources*/PARAM_SOURCES, /*closes*/CLOSES, /*closes support ids*/CLOSES_SUPPORT_IDS, /*data*/data);
    }

    public InvalidParticipantPropertyValue(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public InvalidParticipantPropertyValue(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public InvalidParticipantPropertyValue(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public InvalidParticipantPropertyValue(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public InvalidParticipantPropertyValue(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public InvalidParticipantPropertyValue(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
