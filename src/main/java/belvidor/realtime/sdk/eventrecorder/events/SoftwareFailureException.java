/*
 * Builds an error record for an exception that was recovered from, under the "RealtimeSDK"
 * interface and the Error, SoftwareError and LegacyEventLogEvent categories. The constructors
 * differ only in which of contexts, parameters and raw data they accept. Each one ends in the
 * three-argument constructor, which passes those inputs and this class's static constants to
 * AEventRecord.
 */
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
 * An exception has been recovered from.
 * <p>
 * Parameters:
 * <li>  exception class - the class of the exception that was recovered from</li>
 * <li>  exception context - the attached exception context will typically contain the stack trace </li>
 *
 */
public class SoftwareFailureException extends AEventRecord {

    /**
     * The array mixes an autoboxed Integer 0 with the class literal ExceptionContext.class. Both
     * fit because the element type is Object, and the superclass receives them unchanged.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, ExceptionContext.class};
    /**
     * 0xC0000000 + 2 = 0xC0000002, which is -1073741822 as a signed int.
     */
    public static final int EVENT_ID = 0xC0000000 + 2;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SoftwareFailureException() {
        this ((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * The three categories are obtained through getInstance on each construction and placed in a
     * new array whose order is the order written here.
     */
    public SoftwareFailureException(AContext[] i_contexts, Object[] i_parameters, byte[] i_rawData) {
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

    public SoftwareFailureException(AContext[] i_contexts, Object[] i_parameters) {
        this(i_contexts, i_parameters, (byte[])null);
    }

    /**
     * A statically typed AContext[] argument binds to the AContext[] constructor instead, since
     * that array type is more specific than Object[].
     */
    public SoftwareFailureException(Object[] i_parameters) {
        this((AContext[])null, i_parameters, (byte[])null);
    }

    public SoftwareFailureException(Object[] i_parameters, byte[] i_rawData) {
        this((AContext[])null, i_parameters, i_rawData);
    }

    public SoftwareFailureException(AContext[] i_contexts) {
        this(i_contexts, (Object[])null, (byte[])null);
    }

    public SoftwareFailureException(AContext[] i_contexts, byte[] i_rawData) {
        this(i_contexts, (Object[])null, i_rawData);
    }

    public SoftwareFailureException(byte[] i_rawData) {
        this((AContext[])null, (Object[])null, i_rawData);
    }

}
