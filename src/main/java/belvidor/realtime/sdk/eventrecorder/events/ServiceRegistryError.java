/*
 * Builds an error record for the "RealtimeSDK" interface, filed under the Error, SoftwareError and
 * LegacyEventLogEvent categories. Every constructor funnels into the three-argument one, which
 * passes the class constants and the caller's contexts, parameters and raw data to AEventRecord.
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
 * Software Error: A error has been recovered from but because an exception occured.
 *  
 */
/**
 * The service class factory could not be registered.
 * <br>
 * <br>
 * 
 *
 */
public class ServiceRegistryError extends AEventRecord {

    /**
     * Null here, unlike the Service Manager events, which pass a one-entry array.
     */
    private static final Object[] PARAM_SOURCES = null;
    /**
     * 0xC0000000 is a negative int literal (-1073741824), so EVENT_ID is 0xC000025F, which is
     * -1073741217 as a signed int; anything that prints or compares these ids as signed numbers
     * sees them below zero.
     */
    public static final int EVENT_ID = 0xC0000000 + 607;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public ServiceRegistryError() {
        this ((AContext[])null, (Object[])null, (byte[])null);
    }

    public ServiceRegistryError(AContext[] i_contexts, Object[] i_parameters, byte[] i_rawData) {
        // The package name is spelled out because a bare Error in this file would resolve to the
        // implicitly imported java.lang.Error.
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

    public ServiceRegistryError(AContext[] i_contexts, Object[] i_parameters) {
        this(i_contexts, i_parameters, (byte[])null);
    }

    public ServiceRegistryError(Object[] i_parameters) {
        this((AContext[])null, i_parameters, (byte[])null);
    }

    public ServiceRegistryError(Object[] i_parameters, byte[] i_rawData) {
        this((AContext[])null, i_parameters, i_rawData);
    }

    public ServiceRegistryError(AContext[] i_contexts) {
        this(i_contexts, (Object[])null, (byte[])null);
    }

    public ServiceRegistryError(AContext[] i_contexts, byte[] i_rawData) {
        this(i_contexts, (Object[])null, i_rawData);
    }

    /**
     * Passing only raw bytes leaves both contexts and parameters null.
     */
    public ServiceRegistryError(byte[] i_rawData) {
        this((AContext[])null, (Object[])null, i_rawData);
    }

}
