/*
 * Builds the record for a Service Manager stop request. It has the same shape and the same three
 * categories as the started event, and differs only in its id and its existing description. All
 * constructors delegate to the three-argument one, which passes the shared constants and the
 * caller's inputs to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.CommandReceived;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**************************************************************************************************
 * 
 * 
 *
 * Informational: Informs the user that a specified service has been requested
 * to stop.
 *
 */
public class ServiceMgrServiceStopped extends AEventRecord {

    private static final Object[] PARAM_SOURCES = new Object[] { 0 };
    /**
     * 0x40000000 + 9201 = 0x400023F1, one above the started event, so a shift of either offset can
     * make the two ids collide.
     */
    public static final int EVENT_ID = 0x40000000 + 9201;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Service Manager";

    public ServiceMgrServiceStopped() {
        // Same as calling the full constructor with no contexts, no parameters and no raw data.
        this ((AContext[])null, (Object[])null, (byte[])null);
    }

    public ServiceMgrServiceStopped(AContext[] i_contexts, Object[] i_parameters, byte[] i_rawData) {
        // The single entry 0 in PARAM_SOURCES is an autoboxed Integer handed to the superclass
        // together with i_parameters. Both closing arrays are null.
        super(
            EVENT_ID,
            SUPPORT_INTERFACE,
            SUPPORT_ID,
            new ACategory[] { Informational.getInstance(), CommandReceived.getInstance(), OperationalIssue.getInstance()},
            i_contexts,
            i_parameters,
            PARAM_SOURCES,
            CLOSES,
            CLOSES_SUPPORT_IDS,
            i_rawData);
    }

    public ServiceMgrServiceStopped(AContext[] i_contexts, Object[] i_parameters) {
        this(i_contexts, i_parameters, (byte[])null);
    }

    public ServiceMgrServiceStopped(Object[] i_parameters) {
        this((AContext[])null, i_parameters, (byte[])null);
    }

    public ServiceMgrServiceStopped(Object[] i_parameters, byte[] i_rawData) {
        this((AContext[])null, i_parameters, i_rawData);
    }

    public ServiceMgrServiceStopped(AContext[] i_contexts) {
        this(i_contexts, (Object[])null, (byte[])null);
    }

    /**
     * A call such as new ServiceMgrServiceStopped(contexts, null) does not compile, because both
     * this overload and the (AContext[], Object[]) one accept it and byte[] and Object[] are
     * unrelated types; cast the null to pick one.
     */
    public ServiceMgrServiceStopped(AContext[] i_contexts, byte[] i_rawData) {
        this(i_contexts, (Object[])null, i_rawData);
    }

    public ServiceMgrServiceStopped(byte[] i_rawData) {
        this((AContext[])null, (Object[])null, i_rawData);
    }

}
