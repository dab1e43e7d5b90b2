/*
 * Defines one kind of event record categorised as Error and ConfigurationError, with parameter
 * sources of the ApplicationContext class and the boxed Integer 0. Its fixed metadata is passed
 * unchanged to AEventRecord from the three-argument constructor, and every other public
 * constructor reaches that one by putting null in place of the omitted context, details or raw
 * data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class NodePosEntityInvalidConfig extends AEventRecord {

    //
    // Static member variables for class meta-data
    //
    private static final Object[] PARAM_SOURCES = new Object[] { 
        ApplicationContext.class, 0
    };
    
    public static final int EVENT_ID = -1073741236;
    
    /**
     * Derived from EVENT_ID via AEventRecord.getLowWord at class initialisation, not maintained
     * separately.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
        
    /**
     * Passed to the base as null, as is CLOSES_SUPPORT_IDS.
     */
    private static final int[] CLOSES = null;
    
    private static final int[] CLOSES_SUPPORT_IDS = null;
    

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
   
    //
    // Constructors
    //
    public NodePosEntityInvalidConfig() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodePosEntityInvalidConfig(AContext[] context, Object[] details, byte[] rawData) {
        // Error is fully qualified because the simple name would otherwise resolve to
        // java.lang.Error; a new two-element category array is built on each construction.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                  belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                  ConfigurationError.getInstance()
              }, context, 
              details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
    }

    public NodePosEntityInvalidConfig(AContext[] context, Object[] details) {
        this(context, details, (byte[]) null);
    }

    public NodePosEntityInvalidConfig(Object[] details) {
        this((AContext[]) null, details, (byte[]) null);
    }

    public NodePosEntityInvalidConfig(Object[] details, byte[] rawData) {
        this((AContext[]) null, details, rawData);
    }

    /**
     * An argument with static type AContext[] is routed here rather than to the Object[] details
     * constructor, which is less specific.
     */
    public NodePosEntityInvalidConfig(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    public NodePosEntityInvalidConfig(AContext[] context, byte[] rawData) {
        this(context, (Object[]) null, rawData);
    }
    
    /**
     * A literal null argument needs a cast, since both the AContext[] and byte[] constructors
     * accept it.
     */
    public NodePosEntityInvalidConfig(byte[] rawData) {
        this((AContext[]) null, (Object[]) null, rawData);
    }
}
