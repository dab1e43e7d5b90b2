package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**************************************************************************************************
 * 
 * 
 *
 * Software Error: A error has been recovered from but because an exception occured.
 *  
 */
/**
 * A generic failure has been recovered from. This alert is intended merely as a catch-all or as a
 * substitute where a specific alert for a failure has not yet been defined.
 * <br>
 * Parameters:
 * <li>  exception context - the attached exception context will typically contain the stack trace 
 * - this is critical for logging to support</li>
 *
 */
public class SoftwareFailure extends AEventRecord {

    /**
     * The single source is the exception context class, so the stack trace comes from the attached
     * contexts, not the parameters array.
     */
    private static final Object[] PARAM_SOURCES = new Object[] {ExceptionContext.class};
    /**
     * Offset 0 makes this the base error id, 0xC0000000, which is Integer.MIN_VALUE as an int.
     */
    public static final int EVENT_ID = 0xC0000000 + 0;
    /**
     * Derived from EVENT_ID; with offset 0 the expected support id is 0.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SoftwareFailure() {
        // No exception context is attached here, so the stack trace this event relies on will be
        // absent.
        this ((AContext[])null, (Object[])null, (byte[])null);
    }

    public SoftwareFailure(AContext[] i_contexts, Object[] i_parameters, byte[] i_rawData) {
        // The Error category is written out in full to avoid clashing with java.lang.Error.
        super(
            EVENT_ID,
            SUPPORT_INTERFACE,
            SUPPORT_ID,
            new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),SoftwareError.getInstance(),LegacyEventLogEvent.getInstance()},
            i_contexts,
            i_parameters,
            PARAM_SOURCES,
            CLOSES,
            CLOSES_SUPPORT_IDS,
            i_rawData);
    }

    public SoftwareFailure(AContext[] i_contexts, Object[] i_parameters) {
        this(i_contexts, i_parameters, (byte[])null);
    }

    public SoftwareFailure(Object[] i_parameters) {
        // Without contexts the exception context source has nothing to draw from.
        this((AContext[])null, i_parameters, (byte[])null);
    }

    public SoftwareFailure(Object[] i_parameters, byte[] i_rawData) {
        this((AContext[])null, i_parameters, i_rawData);
    }

    public SoftwareFailure(AContext[] i_contexts) {
        this(i_contexts, (Object[])null, (byte[])null);
    }

    public SoftwareFailure(AContext[] i_contexts, byte[] i_rawData) {
        this(i_contexts, (Object[])null, i_rawData);
    }

    public SoftwareFailure(byte[] i_rawData) {
        this((AContext[])null, (Object[])null, i_rawData);
    }

}
