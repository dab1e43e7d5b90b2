/*
 * Builds the error record for an exception raised while the SDK initialises. It uses the
 * "RealtimeSDK" interface and the Error, SoftwareError and LegacyEventLogEvent categories. All
 * overloads delegate to the three-argument constructor, which supplies the fixed id, interface,
 * categories and null closing arrays to AEventRecord alongside the caller's contexts, parameters
 * and raw bytes.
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
 * Software Error: A error has been recovered from but because an exception occured....
 */
/**
 * An exception that occurred during the initialization of the Realtime SDK.
 * <br>
 * <br>
 * Parameters:
 * <li>  exception context - the attached exception context will typically contain the stack trace 
 * - this is critical for logging to support</li>
 *
 */
public class SoftwareFailureInitializerException extends AEventRecord {

    /**
     * Holds only the ExceptionContext class literal, with no Integer entry before it, unlike
     * SoftwareFailureException.
     */
    private static final Object[] PARAM_SOURCES = new Object[] {ExceptionContext.class};
    /**
     * The offset 29 (0x1D) gives 0xC000001D, which is -1073741795 as a signed int.
     */
    public static final int EVENT_ID = 0xC0000000 + 29;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SoftwareFailureInitializerException() {
        this ((AContext[])null, (Object[])null, (byte[])null);
    }

    public SoftwareFailureInitializerException(AContext[] i_contexts, Object[] i_parameters, byte[] i_rawData) {
        // CLOSES and CLOSES_SUPPORT_IDS are both null, so this record names no other event ids to
        // the superclass.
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

    public SoftwareFailureInitializerException(AContext[] i_contexts, Object[] i_parameters) {
        this(i_contexts, i_parameters, (byte[])null);
    }

    public SoftwareFailureInitializerException(Object[] i_parameters) {
        this((AContext[])null, i_parameters, (byte[])null);
    }

    public SoftwareFailureInitializerException(Object[] i_parameters, byte[] i_rawData) {
        this((AContext[])null, i_parameters, i_rawData);
    }

    public SoftwareFailureInitializerException(AContext[] i_contexts) {
        this(i_contexts, (Object[])null, (byte[])null);
    }

    public SoftwareFailureInitializerException(AContext[] i_contexts, byte[] i_rawData) {
        this(i_contexts, (Object[])null, i_rawData);
    }

    /**
     * new SoftwareFailureInitializerException(null) does not compile: the one-argument overloads
     * taking byte[] and Object[] both match, and neither type is more specific than the other.
     */
    public SoftwareFailureInitializerException(byte[] i_rawData) {
        this((AContext[])null, (Object[])null, i_rawData);
    }

}
