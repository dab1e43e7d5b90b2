/*
 * Defines an error event record on the "RealtimeSDK" interface with no parameter sources and no
 * closing lists. Its constructor set is the usual one, where any input left out becomes null
 * before the single call to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class PostperfCouldNotSetupRegEvent extends AEventRecord {
    /**
     * Left null, so the superclass receives null rather than an empty array for parameter sources.
     */
    private static final Object[] PARAM_SOURCES = null;
    public static final int EVENT_ID = 0xC00002C3;     // -1,073,741,117
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
         
    public PostperfCouldNotSetupRegEvent() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    /**
     * Files the record under Error, fully qualified to avoid java.lang.Error, and under
     * LegacyEventLogEvent.
     */
    public PostperfCouldNotSetupRegEvent(AContext[] contexts, Object[] detail, byte[] rawData) {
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
    
    /**
     * Omits only the raw bytes, forwarding them as a typed null.
     */
    public PostperfCouldNotSetupRegEvent(AContext[] contexts, Object[] detail) {
        this(contexts, detail, (byte[])null);
    }
    
    public PostperfCouldNotSetupRegEvent(Object[] detail) {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public PostperfCouldNotSetupRegEvent(Object[] detail, byte[] rawData) {
        this((AContext[])null, detail, rawData);
    }
    
    public PostperfCouldNotSetupRegEvent(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }
    
    public PostperfCouldNotSetupRegEvent(AContext[] contexts, byte[] rawData) {
        this(contexts, (Object[])null, rawData);
    }
    
    /**
     * A byte[] argument cannot bind to the Object[] or AContext[] overloads, so a lone byte array
     * always arrives here.
     */
    public PostperfCouldNotSetupRegEvent(byte[] rawData) {
        this((AContext[])null, (Object[])null, rawData);
    }
}
