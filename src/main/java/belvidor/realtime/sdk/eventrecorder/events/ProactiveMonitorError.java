/*
 * Defines an error event record for the "SystemInfo" support interface. Unlike the others here, it
 * is filed under Error and OperationalIssue, without LegacyEventLogEvent. One autoboxed Integer
 * parameter source and null closing arrays are fixed statics, and every constructor feeds the
 * caller's inputs through the three-argument constructor into AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class ProactiveMonitorError extends AEventRecord {
    /**
     * Holds a single autoboxed Integer 0, in one array passed on every construction.
     */
    private static final Object[] PARAM_SOURCES = {  0  };
    public static final int EVENT_ID = 0xC00020DE;     // -1,073,733,410
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "SystemInfo";
         
    public ProactiveMonitorError() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    /**
     * Categories are Error and OperationalIssue, in a new array per instance. Error is fully
     * qualified because the simple name would resolve to java.lang.Error.
     */
    public ProactiveMonitorError(AContext[] contexts, Object[] detail, byte[] rawData) {
        super(EVENT_ID,
              SUPPORT_INTERFACE, 
              SUPPORT_ID, 
              new ACategory[]{ belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
                               OperationalIssue.getInstance()}, 
              contexts,
              detail,
              PARAM_SOURCES,
              CLOSES, CLOSES_SUPPORT_IDS, 
              rawData);
    }
    
    public ProactiveMonitorError(AContext[] contexts, Object[] detail) {
        this(contexts, detail, (byte[])null);
    }
    
    public ProactiveMonitorError(Object[] detail) {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public ProactiveMonitorError(Object[] detail, byte[] rawData) {
        this((AContext[])null, detail, rawData);
    }
    
    /**
     * A lone AContext[] binds here, being more specific than Object[]. A bare null would be
     * ambiguous and needs a cast.
     */
    public ProactiveMonitorError(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }
    
    public ProactiveMonitorError(AContext[] contexts, byte[] rawData) {
        this(contexts, (Object[])null, rawData);
    }
    
    public ProactiveMonitorError(byte[] rawData) {
        this((AContext[])null, (Object[])null, rawData);
    }
}
