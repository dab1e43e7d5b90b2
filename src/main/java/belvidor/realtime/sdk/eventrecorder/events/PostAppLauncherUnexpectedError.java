/*
 * Builds an event record whose identity, categories and parameter sources are static constants
 * passed on to AEventRecord. Each convenience constructor forwards to the three-argument one, with
 * null for any omitted context, detail or raw-data input, so the superclass always receives all
 * ten arguments.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class PostAppLauncherUnexpectedError extends AEventRecord {
    /**
     * Holds two autoboxed Integer entries, 0 and 1, in one array that is passed on every
     * construction.
     */
    private static final Object[] PARAM_SOURCES = {  0, 1  };
    public static final int EVENT_ID = 0xC00002AA;     // -1,073,741,142
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Postal";
         
    public PostAppLauncherUnexpectedError() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    /**
     * Files the record under Error and LegacyEventLogEvent. The category array is new per
     * instance, while PARAM_SOURCES and the closing arrays are the same static objects each time.
     */
    public PostAppLauncherUnexpectedError(AContext[] contexts, Object[] detail, byte[] rawData) {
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
    
    public PostAppLauncherUnexpectedError(AContext[] contexts, Object[] detail) {
        this(contexts, detail, (byte[])null);
    }
    
    public PostAppLauncherUnexpectedError(Object[] detail) {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public PostAppLauncherUnexpectedError(Object[] detail, byte[] rawData) {
        this((AContext[])null, detail, rawData);
    }
    
    /**
     * A call such as new PostAppLauncherUnexpectedError(null) does not compile, because a bare
     * null fits the AContext[], Object[] and byte[] overloads alike. The casts in these delegating
     * constructors are what pick the intended overload.
     */
    public PostAppLauncherUnexpectedError(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }
    
    public PostAppLauncherUnexpectedError(AContext[] contexts, byte[] rawData) {
        this(contexts, (Object[])null, rawData);
    }
    
    public PostAppLauncherUnexpectedError(byte[] rawData) {
        this((AContext[])null, (Object[])null, rawData);
    }
}
