/*
 * Builds a record for a memory allocation failure under the "RealtimeSDK" interface. It is the
 * only event type shown here that pairs Error with SystemicAlert instead of SoftwareError. Its
 * constructors all end in the three-argument one, which hands the static constants and the
 * caller's contexts, parameters and raw data to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;

/**************************************************************************************************
 * 
 * 
 *
 * System Alert: A error has been recovered from but because an exception occured.
 */
/**
 * A memory allocation failure occured because there is not sufficient contiguous memory in the Java
 * virtual machine.
 *
 */
public class SoftwareFailureMemoryAllocation extends AEventRecord {

    /**
     * Three autoboxed Integer entries, 0, 1 and 2, the same contents as the input parameter error
     * event.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, 1, 2};
    /**
     * 0xC0000000 + 6 = 0xC0000006, which is -1073741818 as a signed int.
     */
    public static final int EVENT_ID = 0xC0000000 + 6;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SoftwareFailureMemoryAllocation() {
        this ((AContext[])null, (Object[])null, (byte[])null);
    }

    public SoftwareFailureMemoryAllocation(AContext[] i_contexts, Object[] i_parameters, byte[] i_rawData) {
        // The middle category is SystemicAlert, so code that filters by SoftwareError will not
        // match this event.
        super(
            EVENT_ID,
            SUPPORT_INTERFACE,
            SUPPORT_ID,
            new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),SystemicAlert.getInstance(),LegacyEventLogEvent.getInstance()},
            i_contexts,
            i_parameters,
            PARAM_SOURCES,
            CLOSES,
            CLOSES_SUPPORT_IDS,
            i_rawData);
    }

    public SoftwareFailureMemoryAllocation(AContext[] i_contexts, Object[] i_parameters) {
        this(i_contexts, i_parameters, (byte[])null);
    }

    public SoftwareFailureMemoryAllocation(Object[] i_parameters) {
        this((AContext[])null, i_parameters, (byte[])null);
    }

    public SoftwareFailureMemoryAllocation(Object[] i_parameters, byte[] i_rawData) {
        this((AContext[])null, i_parameters, i_rawData);
    }

    public SoftwareFailureMemoryAllocation(AContext[] i_contexts) {
        this(i_contexts, (Object[])null, (byte[])null);
    }

    /**
     * Like the other two-argument overloads, this one leaves the omitted input null, here the
     * parameters.
     */
    public SoftwareFailureMemoryAllocation(AContext[] i_contexts, byte[] i_rawData) {
        this(i_contexts, (Object[])null, i_rawData);
    }

    public SoftwareFailureMemoryAllocation(byte[] i_rawData) {
        this((AContext[])null, (Object[])null, i_rawData);
    }

}
