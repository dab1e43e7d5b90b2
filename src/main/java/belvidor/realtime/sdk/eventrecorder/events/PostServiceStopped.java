/*
 * Defines the event record that pairs with a service start, sharing its "RealtimeSDK" interface
 * but carrying its own ID and a wider category set. Every constructor reaches the three-argument
 * form, which passes the static constants plus the caller's contexts, detail and raw bytes to
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class PostServiceStopped extends AEventRecord {
    /**
     * Its only entry is the ApplicationContext class, with no Integer entries, unlike the started
     * event's array.
     */
    private static final Object[] PARAM_SOURCES = {  ApplicationContext.class  };
    public static final int EVENT_ID = 0x40000261;     // 1,073,742,433
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
         
    public PostServiceStopped() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    /**
     * Adds OperationalIssue to the three categories the started event uses, making four categories
     * in a new array per instance.
     */
    public PostServiceStopped(AContext[] contexts, Object[] detail, byte[] rawData) {
        super(EVENT_ID,
              SUPPORT_INTERFACE, 
              SUPPORT_ID, 
              new ACategory[]{ Informational.getInstance(), 
                               SystemicAlert.getInstance(), 
                               OperationalIssue.getInstance(), 
                               LegacyEventLogEvent.getInstance()}, 
              contexts,
              detail,
              PARAM_SOURCES,
              CLOSES, CLOSES_SUPPORT_IDS, 
              rawData);
    }
    
    public PostServiceStopped(AContext[] contexts, Object[] detail) {
        this(contexts, detail, (byte[])null);
    }
    
    public PostServiceStopped(Object[] detail) {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public PostServiceStopped(Object[] detail, byte[] rawData) {
        this((AContext[])null, detail, rawData);
    }
    
    /**
     * Because AContext[] is a subtype of Object[], passing a context array alone lands here. Cast
     * it to Object[] to send it as detail instead.
     */
    public PostServiceStopped(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }
    
    public PostServiceStopped(AContext[] contexts, byte[] rawData) {
        this(contexts, (Object[])null, rawData);
    }
    
    /**
     * Records raw bytes only; contexts and detail both reach the superclass as null.
     */
    public PostServiceStopped(byte[] rawData) {
        this((AContext[])null, (Object[])null, rawData);
    }
}
