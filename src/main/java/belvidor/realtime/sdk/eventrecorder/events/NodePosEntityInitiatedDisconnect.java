/*
 * Defines one kind of event record ranked as Informational and LocalDisconnected, with parameter
 * sources PosEntityIdContext and EndpointContext followed by the boxed Integers 0 and 1. Metadata
 * is held in static constants. Every convenience constructor forwards to the three-argument
 * constructor, which gives AEventRecord those constants plus the caller's context, details and raw
 * data, putting null in place of anything omitted.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LocalDisconnected;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PosEntityIdContext;

public class NodePosEntityInitiatedDisconnect extends AEventRecord {

    //
    // Static member variables for class meta-data
    //
    private static final Object[] PARAM_SOURCES = new Object[] { 
        PosEntityIdContext.class, EndpointContext.class, 0, 1
    };
    
    public static final int EVENT_ID = 1073742374;
    
    /**
     * Derived from EVENT_ID through AEventRecord.getLowWord when the class initialises, not
     * written out separately.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
        
    /**
     * The base receives null for this and CLOSES_SUPPORT_IDS.
     */
    private static final int[] CLOSES = null;
    
    private static final int[] CLOSES_SUPPORT_IDS = null;
    

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
   
    //
    // Constructors
    //
    public NodePosEntityInitiatedDisconnect() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodePosEntityInitiatedDisconnect(AContext[] context, Object[] details, byte[] rawData) {
        // A fresh category array is built for each instance, in the order Informational then
        // LocalDisconnected.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                  Informational.getInstance(),
                  LocalDisconnected.getInstance()
              }, context, 
              details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
    }

    public NodePosEntityInitiatedDisconnect(AContext[] context, Object[] details) {
        this(context, details, (byte[]) null);
    }

    /**
     * A details array whose static type is AContext[] will not arrive here, because the AContext[]
     * constructor is more specific and wins.
     */
    public NodePosEntityInitiatedDisconnect(Object[] details) {
        this((AContext[]) null, details, (byte[]) null);
    }

    public NodePosEntityInitiatedDisconnect(Object[] details, byte[] rawData) {
        this((AContext[]) null, details, rawData);
    }

    public NodePosEntityInitiatedDisconnect(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    public NodePosEntityInitiatedDisconnect(AContext[] context, byte[] rawData) {
        this(context, (Object[]) null, rawData);
    }
    
    /**
     * new NodePosEntityInitiatedDisconnect(null) does not compile without a cast, since the
     * AContext[] and byte[] overloads both apply.
     */
    public NodePosEntityInitiatedDisconnect(byte[] rawData) {
        this((AContext[]) null, (Object[]) null, rawData);
    }
}
