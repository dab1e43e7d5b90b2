/*
 * Defines one kind of event record categorised as Informational and TimerExpired. Its
 * parameter-source list starts with the boxed Integer 0 and ends with the PosEntityIdContext
 * class, the reverse of the other records shown, where context classes come first. The static
 * metadata reaches AEventRecord through the three-argument constructor, and every other public
 * constructor forwards to it with null for anything the caller leaves out.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.TimerExpired;
import belvidor.realtime.sdk.eventrecorder.contexts.PosEntityIdContext;

public class NodePosEntityTimerExpired extends AEventRecord {

    //
    // Static member variables for class meta-data
    //
    private static final Object[] PARAM_SOURCES = new Object[] { 
        0, PosEntityIdContext.class
    };
    
    public static final int EVENT_ID = 1073742360;
    
    /**
     * Computed from EVENT_ID by AEventRecord.getLowWord when the class initialises, so it needs no
     * separate edit.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
        
    /**
     * Passed to the base as null, as is CLOSES_SUPPORT_IDS.
     */
    private static final int[] CLOSES = null;
    
    private static final int[] CLOSES_SUPPORT_IDS = null;
    

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
   
    //
    // Constructors
    //
    public NodePosEntityTimerExpired() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodePosEntityTimerExpired(AContext[] context, Object[] details, byte[] rawData) {
        // The category array is built again for each record, in the order Informational then
        // TimerExpired.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                  Informational.getInstance(),
                  TimerExpired.getInstance()
              }, context, 
              details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
    }

    public NodePosEntityTimerExpired(AContext[] context, Object[] details) {
        this(context, details, (byte[]) null);
    }

    public NodePosEntityTimerExpired(Object[] details) {
        this((AContext[]) null, details, (byte[]) null);
    }

    public NodePosEntityTimerExpired(Object[] details, byte[] rawData) {
        this((AContext[]) null, details, rawData);
    }

    /**
     * An array whose static type is AContext[] selects this constructor over the details one,
     * because AContext[] is a subtype of Object[].
     */
    public NodePosEntityTimerExpired(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    public NodePosEntityTimerExpired(AContext[] context, byte[] rawData) {
        this(context, (Object[]) null, rawData);
    }
    
    /**
     * new NodePosEntityTimerExpired(null) is ambiguous between this and the AContext[]
     * constructor, so a cast is required.
     */
    public NodePosEntityTimerExpired(byte[] rawData) {
        this((AContext[]) null, (Object[]) null, rawData);
    }
}
