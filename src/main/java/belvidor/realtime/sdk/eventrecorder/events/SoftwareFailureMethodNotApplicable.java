/*
 * Builds the error record raised when a method is called where it does not apply, under the
 * "RealtimeSDK" interface and the Error, SoftwareError and LegacyEventLogEvent categories. The
 * eight constructors differ only in which inputs they take. Each delegates to the three-argument
 * one, which passes the static id, interface, categories, parameter sources and null closing
 * arrays to AEventRecord.
 */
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
 * Software Error: A failure occured because a method was called that was not applicable in the current
 * context.
 */
/**
 * Parameters:
 * <li>  method failure description - some descriptive text relating to the failure</li>
 * <li>  class name and method name - of the method that was called</li>
 *
 */
public class SoftwareFailureMethodNotApplicable extends AEventRecord {

    /**
     * Two autoboxed Integer entries, 0 and 1, passed to the superclass with the caller's
     * parameters.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, 1};
    /**
     * The offset 5 gives 0xC0000005, which is -1073741819 as a signed int.
     */
    public static final int EVENT_ID = 0xC0000000 + 5;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SoftwareFailureMethodNotApplicable() {
        this ((AContext[])null, (Object[])null, (byte[])null);
    }

    public SoftwareFailureMethodNotApplicable(AContext[] i_contexts, Object[] i_parameters, byte[] i_rawData) {
        // The category array is newly allocated for every instance, in the order Error,
        // SoftwareError, LegacyEventLogEvent.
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

    public SoftwareFailureMethodNotApplicable(AContext[] i_contexts, Object[] i_parameters) {
        this(i_contexts, i_parameters, (byte[])null);
    }

    /**
     * new SoftwareFailureMethodNotApplicable(null) does not compile, because both this overload
     * and the byte[] one accept it.
     */
    public SoftwareFailureMethodNotApplicable(Object[] i_parameters) {
        this((AContext[])null, i_parameters, (byte[])null);
    }

    public SoftwareFailureMethodNotApplicable(Object[] i_parameters, byte[] i_rawData) {
        this((AContext[])null, i_parameters, i_rawData);
    }

    /**
     * An AContext[] argument selects this overload over the Object[] one, since it is the more
     * specific array type.
     */
    public SoftwareFailureMethodNotApplicable(AContext[] i_contexts) {
        this(i_contexts, (Object[])null, (byte[])null);
    }

    public SoftwareFailureMethodNotApplicable(AContext[] i_contexts, byte[] i_rawData) {
        this(i_contexts, (Object[])null, i_rawData);
    }

    public SoftwareFailureMethodNotApplicable(byte[] i_rawData) {
        this((AContext[])null, (Object[])null, i_rawData);
    }

}
