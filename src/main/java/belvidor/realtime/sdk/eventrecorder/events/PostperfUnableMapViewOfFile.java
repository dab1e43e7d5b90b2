/*
 * Defines an error event record for the "RealtimeSDK" interface that carries no parameter sources
 * and closes nothing. All constructors route through one that passes EVENT_ID, SUPPORT_ID, the
 * interface name and two categories to AEventRecord along with the caller's inputs.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class PostperfUnableMapViewOfFile extends AEventRecord {
    /**
     * Null parameter sources are passed straight through to the superclass unchanged.
     */
    private static final Object[] PARAM_SOURCES = null;
    public static final int EVENT_ID = 0xC00002C0;     // -1,073,741,120
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
         
    public PostperfUnableMapViewOfFile() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    /**
     * The Error category is named by its full package path, since the simple name would resolve to
     * java.lang.Error.
     */
    public PostperfUnableMapViewOfFile(AContext[] contexts, Object[] detail, byte[] rawData) {
        super(EVENT_ID,
              SUPPORT_INTERFACE, 
              SUPPORT_ID, 
              new ACategory[]{ belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
                               LegacyEventLogEvent.getInstance()}, 
              contexts,
              detail,
              PARAM_SOURCES,
              CLOSES, CLOSES_SUPPORT_IDS, 
              rawData);
    }
    
    public PostperfUnableMapViewOfFile(AContext[] contexts, Object[] detail) {
        this(contexts, detail, (byte[])null);
    }
    
    public PostperfUnableMapViewOfFile(Object[] detail) {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public PostperfUnableMapViewOfFile(Object[] detail, byte[] rawData) {
        this((AContext[])null, detail, rawData);
    }
    
    /**
     * Binds any lone AContext[] argument, since that overload is more specific than the Object[]
     * one.
     */
    public PostperfUnableMapViewOfFile(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }
    
    /**
     * Passes contexts and raw bytes, with detail supplied as a typed null.
     */
    public PostperfUnableMapViewOfFile(AContext[] contexts, byte[] rawData) {
        this(contexts, (Object[])null, rawData);
    }
    
    public PostperfUnableMapViewOfFile(byte[] rawData) {
        this((AContext[])null, (Object[])null, rawData);
    }
}
