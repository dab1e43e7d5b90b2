/*
 * Defines a constant-shaped event record. The six shorter constructors substitute null for
 * whatever the caller omits and delegate to the three-argument constructor. That constructor
 * passes the fixed event id, support interface and support id, Error, SoftwareError and
 * LegacyEventLogEvent categories, and the parameter-source table to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

public class InvalidParameterType extends AEventRecord {

    /**
     * Integer entries 0 through 3, four in all. This one static array is passed to every instance,
     * so it must stay unmodified.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, 1, 2, 3 };
    public static final int EVENT_ID = 0xc000000e;
    /**
     * Derived from EVENT_ID through the base-class getLowWord when the class initialises.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    /**
     * Null here and in CLOSES_SUPPORT_IDS means the base class receives no close lists for this
     * record.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public InvalidParameterType() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public InvalidParameterType(AContext[] context, Object[] detail, byte[] data) {
        super(/*event id*/EVENT_ID, /*support interface*/SUPPORT_INTERFACE, /*support id*/SUPPORT_ID,
                /*categories*/new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SoftwareError.getInstance(), LegacyEventLogEvent.getInstance()},
                /*context*/context,
                /*params*/detail, /*param sources*/PARAM_SOURCES, /*closes*/CLOSES, /*closes support ids*/CLOSES_SUPPORT_IDS, /*data*/data);
    }

    public InvalidParameterType(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public InvalidParameterType(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public InvalidParameterType(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public InvalidParameterType(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    /**
     * A call with two bare nulls is ambiguous between this overload and (AContext[], Object[]), so
     * one argument needs a cast.
     */
    public InvalidParameterType(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public InvalidParameterType(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
