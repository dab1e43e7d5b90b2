/*
 * Builds a fixed event record for the "Service Manager" interface. Every constructor ends in the
 * three-argument one, which hands AEventRecord the class constants, three categories and whatever
 * contexts, parameters and raw bytes the caller gave. Each shorter constructor fills the inputs it
 * omits with null, so a caller picks an overload rather than passing placeholders.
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
 * to start.
 *
 */
public class ServiceMgrServiceStarted extends AEventRecord {

    private static final Object[] PARAM_SOURCES = new Object[] { 0 };
    /**
     * Adding 9200 (0x23F0) to 0x40000000 gives 0x400023F0. The stopped event for the same
     * interface uses 9201, so the two ids differ only in their lowest bit.
     */
    public static final int EVENT_ID = 0x40000000 + 9200;
    /**
     * Derived from EVENT_ID by the inherited getLowWord, so changing the offset above changes this
     * value too.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Service Manager";

    public ServiceMgrServiceStarted() {
        this ((AContext[])null, (Object[])null, (byte[])null);
    }

    public ServiceMgrServiceStarted(AContext[] i_contexts, Object[] i_parameters, byte[] i_rawData) {
        // A fresh category array is built on each construction, while the id, interface name,
        // PARAM_SOURCES and the two null closing arrays are shared statics, so every instance of
        // this type describes itself the same way.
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

    public ServiceMgrServiceStarted(AContext[] i_contexts, Object[] i_parameters) {
        this(i_contexts, i_parameters, (byte[])null);
    }

    public ServiceMgrServiceStarted(Object[] i_parameters) {
        this((AContext[])null, i_parameters, (byte[])null);
    }

    public ServiceMgrServiceStarted(Object[] i_parameters, byte[] i_rawData) {
        this((AContext[])null, i_parameters, i_rawData);
    }

    /**
     * With an argument whose static type is AContext[], Java picks this overload over the Object[]
     * one, because AContext[] is the more specific array type; an AContext[] meant as parameters
     * therefore arrives as contexts.
     */
    public ServiceMgrServiceStarted(AContext[] i_contexts) {
        this(i_contexts, (Object[])null, (byte[])null);
    }

    public ServiceMgrServiceStarted(AContext[] i_contexts, byte[] i_rawData) {
        this(i_contexts, (Object[])null, i_rawData);
    }

    public ServiceMgrServiceStarted(byte[] i_rawData) {
        this((AContext[])null, (Object[])null, i_rawData);
    }

}
