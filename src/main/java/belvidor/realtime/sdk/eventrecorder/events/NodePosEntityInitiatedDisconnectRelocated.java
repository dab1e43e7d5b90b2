/*
 * Defines one kind of event record that shares its categories, Informational and
 * LocalDisconnected, and its two context classes with NodePosEntityInitiatedDisconnect. Its
 * parameter-source list adds a third boxed Integer, giving PosEntityIdContext, EndpointContext, 0,
 * 1, 2. The static constants travel unchanged through the three-argument constructor into
 * AEventRecord, and every other public constructor reaches it by filling the missing arguments
 * with null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LocalDisconnected;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PosEntityIdContext;

public class NodePosEntityInitiatedDisconnectRelocated extends AEventRecord {

    //
    // Static member variables for class meta-data
    //
    private static final Object[] PARAM_SOURCES = new Object[] { 
        PosEntityIdContext.class, EndpointContext.class, 0, 1, 2
    };
    
    public static final int EVENT_ID = 1073742375;
    
    /**
     * Computed from EVENT_ID by AEventRecord.getLowWord at class initialisation, so it follows
     * EVENT_ID automatically.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
        
    /**
     * Left null and passed as null to the base, as is CLOSES_SUPPORT_IDS.
     */
    private static final int[] CLOSES = null;
    
    private static final int[] CLOSES_SUPPORT_IDS = null;
    

    /**
     * Same string value as the other event records shown.
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
   
    //
    // Constructors
    //
    public NodePosEntityInitiatedDisconnectRelocated() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodePosEntityInitiatedDisconnectRelocated(AContext[] context, Object[] details, byte[] rawData) {
        // The category array is rebuilt for each record and is identical to the one in
        // NodePosEntityInitiatedDisconnect.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                  Informational.getInstance(),
                  LocalDisconnected.getInstance()
              }, context, 
              details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
    }

    /**
     * Two literal nulls are ambiguous between this and the (AContext[], byte[]) overload, because
     * byte[] is not an Object[].
     */
    public NodePosEntityInitiatedDisconnectRelocated(AContext[] context, Object[] details) {
        this(context, details, (byte[]) null);
    }

    public NodePosEntityInitiatedDisconnectRelocated(Object[] details) {
        this((AContext[]) null, details, (byte[]) null);
    }

    public NodePosEntityInitiatedDisconnectRelocated(Object[] details, byte[] rawData) {
        this((AContext[]) null, details, rawData);
    }

    public NodePosEntityInitiatedDisconnectRelocated(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    /**
     * Picked over the (Object[], byte[]) overload when the first argument is statically
     * AContext[].
     */
    public NodePosEntityInitiatedDisconnectRelocated(AContext[] context, byte[] rawData) {
        this(context, (Object[]) null, rawData);
    }
    
    public NodePosEntityInitiatedDisconnectRelocated(byte[] rawData) {
        this((AContext[]) null, (Object[]) null, rawData);
    }
}
