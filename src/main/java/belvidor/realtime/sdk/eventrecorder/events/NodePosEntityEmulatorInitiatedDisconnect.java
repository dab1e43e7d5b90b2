/*
 * Defines one kind of event record whose only parameter sources are the InterchangeContext class
 * and the boxed Integer 0, with Informational and LocalDisconnected as its two categories.
 * Metadata sits in static constants, and every public constructor leads into the three-argument
 * constructor, which passes those constants to AEventRecord along with the caller's context,
 * details and raw data. Unlike the connected and disconnected records above, it does not carry
 * LegacyEventLogEvent.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LocalDisconnected;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class NodePosEntityEmulatorInitiatedDisconnect extends AEventRecord {

    //
    // Static member variables for class meta-data
    //
    private static final Object[] PARAM_SOURCES = new Object[] { 
        InterchangeContext.class, 0
    };
    
    public static final int EVENT_ID = 1073742349;
    
    /**
     * Obtained from EVENT_ID via AEventRecord.getLowWord when the class initialises, so only
     * EVENT_ID needs editing to change both.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
        
    /**
     * Null is what the base receives for this and CLOSES_SUPPORT_IDS.
     */
    private static final int[] CLOSES = null;
    
    private static final int[] CLOSES_SUPPORT_IDS = null;
    

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
   
    //
    // Constructors
    //
    public NodePosEntityEmulatorInitiatedDisconnect() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodePosEntityEmulatorInitiatedDisconnect(AContext[] context, Object[] details, byte[] rawData) {
        // The two-element category array is created afresh for each record, in the order
        // Informational then LocalDisconnected.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                  Informational.getInstance(),
                  LocalDisconnected.getInstance()
              }, context, 
              details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
    }

    public NodePosEntityEmulatorInitiatedDisconnect(AContext[] context, Object[] details) {
        this(context, details, (byte[]) null);
    }

    public NodePosEntityEmulatorInitiatedDisconnect(Object[] details) {
        this((AContext[]) null, details, (byte[]) null);
    }

    public NodePosEntityEmulatorInitiatedDisconnect(Object[] details, byte[] rawData) {
        this((AContext[]) null, details, rawData);
    }

    /**
     * An array with static type AContext[] is routed here rather than to the details constructor,
     * since AContext[] is the more specific type.
     */
    public NodePosEntityEmulatorInitiatedDisconnect(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    public NodePosEntityEmulatorInitiatedDisconnect(AContext[] context, byte[] rawData) {
        this(context, (Object[]) null, rawData);
    }
    
    /**
     * A bare null argument is ambiguous between this and the AContext[] constructor, so callers
     * must cast it.
     */
    public NodePosEntityEmulatorInitiatedDisconnect(byte[] rawData) {
        this((AContext[]) null, (Object[]) null, rawData);
    }
}
