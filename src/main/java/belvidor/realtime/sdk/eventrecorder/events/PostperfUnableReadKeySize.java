/*
 * Defines an error event record on the "RealtimeSDK" interface, categorised as Error and
 * LegacyEventLogEvent, with no parameter sources or closing lists. Callers choose among eight
 * constructors. Each one that takes fewer than three inputs forwards, with nulls, to the
 * three-argument constructor that calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class PostperfUnableReadKeySize extends AEventRecord {
    private static final Object[] PARAM_SOURCES = null;
    public static final int EVENT_ID = 0xC00002BF;     // -1,073,741,121
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Kept null along with CLOSES_SUPPORT_IDS, so both closing arguments reach the superclass as
     * null.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
         
    public PostperfUnableReadKeySize() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    /**
     * Passes ten arguments in a fixed order: ID, interface, support ID, categories, contexts,
     * detail, parameter sources, two closing arrays and raw data.
     */
    public PostperfUnableReadKeySize(AContext[] contexts, Object[] detail, byte[] rawData) {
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
    
    public PostperfUnableReadKeySize(AContext[] contexts, Object[] detail) {
        this(contexts, detail, (byte[])null);
    }
    
    /**
     * A bare Object[] here is taken as detail. An AContext[] would instead select the contexts
     * overload.
     */
    public PostperfUnableReadKeySize(Object[] detail) {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public PostperfUnableReadKeySize(Object[] detail, byte[] rawData) {
        this((AContext[])null, detail, rawData);
    }
    
    public PostperfUnableReadKeySize(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }
    
    public PostperfUnableReadKeySize(AContext[] contexts, byte[] rawData) {
        this(contexts, (Object[])null, rawData);
    }
    
    public PostperfUnableReadKeySize(byte[] rawData) {
        this((AContext[])null, (Object[])null, rawData);
    }
}
