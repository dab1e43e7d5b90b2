package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

/**************************************************************************************************
 * 
 * 
 *
 * Software Error: A error has been recovered from but because an exception occured.
 *  
 */
/**
 * An illegal parameter was provided to a method call.
 * <br>
 * <br>
 * Parameters:
 * <li>  parameter name - the name of the parameter that was illegal</li>
 * <li>  parameter type - should the parameter type be known</li>
 * <li>  parameter value - should the value be known</li>
 *
 */
public class SoftwareFailureInputParameterError extends AEventRecord {

    /**
     * Three sources in order: parameter name, type and value, which are indexes 0, 1 and 2 of the
     * parameters array.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, 1, 2};
    /**
     * 0xC0000000 + 4 = 0xC0000004.
     */
    public static final int EVENT_ID = 0xC0000000 + 4;
    /**
     * Support id 4, derived from EVENT_ID.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SoftwareFailureInputParameterError() {
        // All three parameter slots are left empty.
        this ((AContext[])null, (Object[])null, (byte[])null);
    }

    public SoftwareFailureInputParameterError(AContext[] i_contexts, Object[] i_parameters, byte[] i_rawData) {
        // Categorised as a software error alongside the other catch-all failures.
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

    public SoftwareFailureInputParameterError(AContext[] i_contexts, Object[] i_parameters) {
        this(i_contexts, i_parameters, (byte[])null);
    }

    public SoftwareFailureInputParameterError(Object[] i_parameters) {
        // The array should be given in name, type, value order; type and value may be unknown.
        this((AContext[])null, i_parameters, (byte[])null);
    }

    public SoftwareFailureInputParameterError(Object[] i_parameters, byte[] i_rawData) {
        this((AContext[])null, i_parameters, i_rawData);
    }

    public SoftwareFailureInputParameterError(AContext[] i_contexts) {
        this(i_contexts, (Object[])null, (byte[])null);
    }

    public SoftwareFailureInputParameterError(AContext[] i_contexts, byte[] i_rawData) {
        this(i_contexts, (Object[])null, i_rawData);
    }

    public SoftwareFailureInputParameterError(byte[] i_rawData) {
        this((AContext[])null, (Object[])null, i_rawData);
    }

}
