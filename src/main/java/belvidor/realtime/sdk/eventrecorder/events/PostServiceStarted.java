/*
 * Defines an informational event record sent through the "RealtimeSDK" support interface. It is
 * filed under three categories at once: Informational, SystemicAlert and LegacyEventLogEvent.
 * Seven convenience constructors pass null for any missing context, detail or raw-data input and
 * delegate to the one constructor that calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class PostServiceStarted extends AEventRecord {
    /**
     * Mixes a Class object for ApplicationContext with the autoboxed Integers 0 and 1, so the
     * array's elements have two runtime types.
     */
    private static final Object[] PARAM_SOURCES = {  ApplicationContext.class, 0, 1  };
    public static final int EVENT_ID = 0x40000258;     // 1,073,742,424
    /**
     * Computed from EVENT_ID when the class initialises. EVENT_ID is a compile-time constant
     * declared above, so its value is already set.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
         
    public PostServiceStarted() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    /**
     * Category order here is Informational, SystemicAlert, LegacyEventLogEvent, and a new array is
     * built for every instance.
     */
    public PostServiceStarted(AContext[] contexts, Object[] detail, byte[] rawData) {
        super(EVENT_ID,
              SUPPORT_INTERFACE, 
              SUPPORT_ID, 
              new ACategory[]{ Informational.getInstance(), 
                               SystemicAlert.getInstance(),
                               LegacyEventLogEvent.getInstance()}, 
              contexts,
              detail,
              PARAM_SOURCES,
              CLOSES, CLOSES_SUPPORT_IDS, 
              rawData);
    }
    
    public PostServiceStarted(AContext[] contexts, Object[] detail) {
        this(contexts, detail, (byte[])null);
    }
    
    public PostServiceStarted(Object[] detail) {
        this((AContext[])null, detail, (byte[])null);
    }
    
    /**
     * Leaves contexts null while keeping both the detail values and the raw bytes.
     */
    public PostServiceStarted(Object[] detail, byte[] rawData) {
        this((AContext[])null, detail, rawData);
    }
    
    public PostServiceStarted(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }
    
    public PostServiceStarted(AContext[] contexts, byte[] rawData) {
        this(contexts, (Object[])null, rawData);
    }
    
    public PostServiceStarted(byte[] rawData) {
        this((AContext[])null, (Object[])null, rawData);
    }
}
