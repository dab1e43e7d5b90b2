/*
 * Defines one recordable event type by fixing the identifiers, categories and parameter sources
 * that each instance hands to the AEventRecord constructor. Callers supply at most three inputs: a
 * context array, a detail array and raw bytes. The convenience constructors pass null for whatever
 * is omitted, and all of them end in the three-argument constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class PostAppLauncherStartAppError extends AEventRecord {
    private static final Object[] PARAM_SOURCES = {  0  };
    public static final int EVENT_ID = 0xC00002B4;     // -1,073,741,132
    /**
     * Derived once, at class initialisation, from EVENT_ID through AEventRecord.getLowWord, so
     * editing EVENT_ID changes this value too.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Postal";
         
    public PostAppLauncherStartAppError() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    /**
     * Only constructor that calls super, and it builds a new category array on each call. Error is
     * fully qualified because the bare name would resolve to java.lang.Error.
     */
    public PostAppLauncherStartAppError(AContext[] contexts, Object[] detail, byte[] rawData) {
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
    
    public PostAppLauncherStartAppError(AContext[] contexts, Object[] detail) {
        this(contexts, detail, (byte[])null);
    }
    
    public PostAppLauncherStartAppError(Object[] detail) {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public PostAppLauncherStartAppError(Object[] detail, byte[] rawData) {
        this((AContext[])null, detail, rawData);
    }
    
    /**
     * An AContext[] argument binds here rather than to the Object[] overload, because AContext[]
     * is the more specific array type.
     */
    public PostAppLauncherStartAppError(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }
    
    public PostAppLauncherStartAppError(AContext[] contexts, byte[] rawData) {
        this(contexts, (Object[])null, rawData);
    }
    
    public PostAppLauncherStartAppError(byte[] rawData) {
        this((AContext[])null, (Object[])null, rawData);
    }
}
