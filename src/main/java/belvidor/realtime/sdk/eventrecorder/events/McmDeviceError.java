/*
 * Defines an error-level event record reported under the MCM Server support interface, with error,
 * operational issue and legacy categories. The three-argument constructor does the work by
 * forwarding the static identifiers and the one-index parameter source list to AEventRecord. The
 * other six constructors only supply nulls for the arguments they lack.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class McmDeviceError extends AEventRecord {
    private static final Object[] PARAM_SOURCES = {0};

    public static final int EVENT_ID = 0xC00000C9;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    /**
     * Passed as the support interface argument. The MCM events use this name, while the loader,
     * LU62 and MBean events use RealtimeSDK.
     */
    private static final String SUPPORT_INTERFACE = "MCM Server";

    public McmDeviceError() {
        this(null, null, null);
    }

    public McmDeviceError(AContext[] context, Object[] detail, byte[] data) {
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

    public McmDeviceError(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    /**
     * An AContext[] passed to a one-argument constructor binds to the AContext[] overload, not
     * this one. AContext[] is a subtype of Object[], and the more specific match wins.
     */
    public McmDeviceError(Object[] detail) {
        this(null, detail, null);
    }

    public McmDeviceError(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public McmDeviceError(AContext[] context) {
        this(context, null, null);
    }

    public McmDeviceError(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public McmDeviceError(byte[] data) {
        this(null, null, data);
    }
}
