/*
 * Defines an error event record for the "RealtimeSDK" interface, with categories Error and
 * LegacyEventLogEvent and no parameter sources. Whichever convenience constructor is used, control
 * reaches the three-argument constructor, which passes fixed static values plus the caller's three
 * inputs to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class PostperfUnableAllocMemory extends AEventRecord {
    /**
     * Null, like both closing arrays, so only the category array and caller inputs vary between
     * instances.
     */
    private static final Object[] PARAM_SOURCES = null;
    public static final int EVENT_ID = 0xC00002C1;     // -1,073,741,119
    /**
     * Obtained from AEventRecord.getLowWord applied to EVENT_ID, and evaluated once per class
     * load.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
         
    /**
     * Produces a record where contexts, detail and raw data are all null.
     */
    public PostperfUnableAllocMemory() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    public PostperfUnableAllocMemory(AContext[] contexts, Object[] detail, byte[] rawData) {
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
    
    public PostperfUnableAllocMemory(AContext[] contexts, Object[] detail) {
        this(contexts, detail, (byte[])null);
    }
    
    public PostperfUnableAllocMemory(Object[] detail) {
        this((AContext[])null, detail, (byte[])null);
    }
    
    /**
     * Skips contexts but keeps detail and raw data, matching the (contexts, detail, rawData)
     * argument order used below.
     */
    public PostperfUnableAllocMemory(Object[] detail, byte[] rawData) {
        this((AContext[])null, detail, rawData);
    }
    
    public PostperfUnableAllocMemory(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }
    
    public PostperfUnableAllocMemory(AContext[] contexts, byte[] rawData) {
        this(contexts, (Object[])null, rawData);
    }
    
    public PostperfUnableAllocMemory(byte[] rawData) {
        this((AContext[])null, (Object[])null, rawData);
    }
}
