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
 * A generic failure description has been provided for a known exception.
 * <br>
 * <br>
 * Parameters:
 * <li>  failure description - some descriptive text relating to the exception</li>
 * <li>  exception context - most useful is the full stack trace that caused the exception</li>
 *
 */
public class SoftwareFailureDescription extends AEventRecord {

    /**
     * Order matters: parameter 0 supplies the description text, then the exception context
     * supplies the trace.
     */
    private static final Object[] PARAM_SOURCES = new Object[] {0,ExceptionContext.class};
    /**
     * 0xC0000000 + 1 = 0xC0000001; it sits next to SoftwareFailure in the error range.
     */
    public static final int EVENT_ID = 0xC0000000 + 1;
    /**
     * Follows EVENT_ID, so the support id is 1.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SoftwareFailureDescription() {
        // Leaves both the description and the exception context empty.
        this ((AContext[])null, (Object[])null, (byte[])null);
    }

    public SoftwareFailureDescription(AContext[] i_contexts, Object[] i_parameters, byte[] i_rawData) {
        // Shares its category set with the other software error events.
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

    public SoftwareFailureDescription(AContext[] i_contexts, Object[] i_parameters) {
        // Both a parameters array holding the description and contexts holding the exception are
        // needed to fill both sources.
        this(i_contexts, i_parameters, (byte[])null);
    }

    public SoftwareFailureDescription(Object[] i_parameters) {
        this((AContext[])null, i_parameters, (byte[])null);
    }

    public SoftwareFailureDescription(Object[] i_parameters, byte[] i_rawData) {
        this((AContext[])null, i_parameters, i_rawData);
    }

    public SoftwareFailureDescription(AContext[] i_contexts) {
        this(i_contexts, (Object[])null, (byte[])null);
    }

    public SoftwareFailureDescription(AContext[] i_contexts, byte[] i_rawData) {
        this(i_contexts, (Object[])null, i_rawData);
    }

    public SoftwareFailureDescription(byte[] i_rawData) {
        this((AContext[])null, (Object[])null, i_rawData);
    }

}
