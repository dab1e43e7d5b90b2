/*
 * Defines an error event record sent through "RealtimeSDK", tagged Error and LegacyEventLogEvent,
 * with null parameter sources and null closing arrays. Its overloads differ only in which of
 * contexts, detail and raw data the caller provides. Every path fills the rest with null and makes
 * the single call to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class PostperfUnableOpenPerfKey extends AEventRecord {
    private static final Object[] PARAM_SOURCES = null;
    /**
     * The trailing comment gives the signed value; the top bit of 0xC0000000 is set, so the int is
     * negative.
     */
    public static final int EVENT_ID = 0xC00002BE;     // -1,073,741,122
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
         
    public PostperfUnableOpenPerfKey() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    /**
     * Allocates a new two-element category array on every construction, while all other arguments
     * except the caller's inputs are shared static values.
     */
    public PostperfUnableOpenPerfKey(AContext[] contexts, Object[] detail, byte[] rawData) {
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
    
    public PostperfUnableOpenPerfKey(AContext[] contexts, Object[] detail) {
        this(contexts, detail, (byte[])null);
    }
    
    public PostperfUnableOpenPerfKey(Object[] detail) {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public PostperfUnableOpenPerfKey(Object[] detail, byte[] rawData) {
        this((AContext[])null, detail, rawData);
    }
    
    /**
     * Contexts only; detail and raw data reach the superclass as null.
     */
    public PostperfUnableOpenPerfKey(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }
    
    public PostperfUnableOpenPerfKey(AContext[] contexts, byte[] rawData) {
        this(contexts, (Object[])null, rawData);
    }
    
    public PostperfUnableOpenPerfKey(byte[] rawData) {
        this((AContext[])null, (Object[])null, rawData);
    }
}
