/*
 * Defines one kind of event record whose metadata is held in static constants and passed unchanged
 * to the AEventRecord constructor. Every public constructor ends in the three-argument one, which
 * adds the event id, support interface, support id, three categories and a parameter-source list
 * of the InterchangeContext, EndpointContext and SapContext classes. Callers only choose which of
 * context, details and raw data to supply, and anything left out reaches the base as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class NodePosEntityEmulatorConnected extends AEventRecord {

    //
    // Static member variables for class meta-data
    //
    private static final Object[] PARAM_SOURCES = new Object[] { 
        InterchangeContext.class, EndpointContext.class, SapContext.class
    };
    
    public static final int EVENT_ID = 1073742355;
    
    /**
     * Computed by AEventRecord.getLowWord from EVENT_ID when the class is initialised, so it
     * follows any change to EVENT_ID without separate editing.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
        
    /**
     * Handed to the base as null rather than as an empty array, together with CLOSES_SUPPORT_IDS.
     */
    private static final int[] CLOSES = null;
    
    private static final int[] CLOSES_SUPPORT_IDS = null;
    

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
   
    //
    // Constructors
    //
    public NodePosEntityEmulatorConnected() {
        // Gives a record with no context, details or raw data.
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodePosEntityEmulatorConnected(AContext[] context, Object[] details, byte[] rawData) {
        // A new category array is built on each construction, and the base receives the categories
        // in the order Informational, Connected, LegacyEventLogEvent.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                  Informational.getInstance(),
                  Connected.getInstance(),
                  LegacyEventLogEvent.getInstance()
              }, context, 
              details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
    }

    public NodePosEntityEmulatorConnected(AContext[] context, Object[] details) {
        this(context, details, (byte[]) null);
    }

    public NodePosEntityEmulatorConnected(Object[] details) {
        this((AContext[]) null, details, (byte[]) null);
    }

    public NodePosEntityEmulatorConnected(Object[] details, byte[] rawData) {
        this((AContext[]) null, details, rawData);
    }

    /**
     * AContext[] is a subtype of Object[], so an argument whose static type is AContext[] selects
     * this constructor over the details one, while the same array held in an Object[] variable
     * goes to the details constructor.
     */
    public NodePosEntityEmulatorConnected(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    public NodePosEntityEmulatorConnected(AContext[] context, byte[] rawData) {
        this(context, (Object[]) null, rawData);
    }
    
    /**
     * A literal null needs a cast at the call site, because new
     * NodePosEntityEmulatorConnected(null) matches both the AContext[] and byte[] one-argument
     * constructors and neither is more specific, so it does not compile.
     */
    public NodePosEntityEmulatorConnected(byte[] rawData) {
        this((AContext[]) null, (Object[]) null, rawData);
    }
}
