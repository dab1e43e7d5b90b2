/*
 * Defines an error event record for "RealtimeSDK" with categories Error and LegacyEventLogEvent
 * and no parameter sources. All overloads converge on the three-argument constructor, which
 * forwards the static identity fields and the caller's contexts, detail and raw data to
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class PostperfUnableToRefreshData extends AEventRecord {
    /**
     * Null, so this record passes no parameter-source list to the superclass.
     */
    private static final Object[] PARAM_SOURCES = null;
    public static final int EVENT_ID = 0xC00002C2;     // -1,073,741,118
    /**
     * Follows EVENT_ID through AEventRecord.getLowWord, computed during static initialisation.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
         
    public PostperfUnableToRefreshData() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    /**
     * Builds the category array anew each time. Error is written with its package so it is not
     * taken as java.lang.Error.
     */
    public PostperfUnableToRefreshData(AContext[] contexts, Object[] detail, byte[] rawData) {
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
    
    public PostperfUnableToRefreshData(AContext[] contexts, Object[] detail) {
        this(contexts, detail, (byte[])null);
    }
    
    public PostperfUnableToRefreshData(Object[] detail) {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public PostperfUnableToRefreshData(Object[] detail, byte[] rawData) {
        this((AContext[])null, detail, rawData);
    }
    
    public PostperfUnableToRefreshData(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }
    
    /**
     * Sends contexts and raw bytes, with a typed null standing for detail.
     */
    public PostperfUnableToRefreshData(AContext[] contexts, byte[] rawData) {
        this(contexts, (Object[])null, rawData);
    }
    
    public PostperfUnableToRefreshData(byte[] rawData) {
        this((AContext[])null, (Object[])null, rawData);
    }
}
