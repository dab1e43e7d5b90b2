/*
 * Defines one kind of event record that ranks its event under the Error, RemoteDisconnected and
 * LegacyEventLogEvent categories and passes fixed metadata to AEventRecord. Its parameter-source
 * list holds three context classes followed by the boxed Integer 0. Each convenience constructor
 * forwards to the three-argument constructor with null for whatever the caller omits, so all
 * instances get the same id, categories and sources.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class NodePosEntityEmulatorDisconnected extends AEventRecord {

    //
    // Static member variables for class meta-data
    //
    private static final Object[] PARAM_SOURCES = new Object[] { 
        InterchangeContext.class, EndpointContext.class, SapContext.class, 0
    };
    
    public static final int EVENT_ID = -1073741292;
    
    /**
     * Derived from EVENT_ID through AEventRecord.getLowWord at class initialisation rather than
     * written out, so the two stay consistent.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
        
    private static final int[] CLOSES = null;
    
    private static final int[] CLOSES_SUPPORT_IDS = null;
    

    /**
     * Same string value as the other event records shown, all passed as the support interface to
     * the base.
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
   
    //
    // Constructors
    //
    public NodePosEntityEmulatorDisconnected() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodePosEntityEmulatorDisconnected(AContext[] context, Object[] details, byte[] rawData) {
        // Error is written fully qualified because no import names it here, and the simple name
        // Error would resolve to java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                  belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                  RemoteDisconnected.getInstance(),
                  LegacyEventLogEvent.getInstance()
              }, context, 
              details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
    }

    /**
     * Calling this with two literal nulls does not compile: the (AContext[], Object[]) and
     * (AContext[], byte[]) overloads both apply, and neither is more specific because byte[] is
     * not an Object[].
     */
    public NodePosEntityEmulatorDisconnected(AContext[] context, Object[] details) {
        this(context, details, (byte[]) null);
    }

    public NodePosEntityEmulatorDisconnected(Object[] details) {
        this((AContext[]) null, details, (byte[]) null);
    }

    public NodePosEntityEmulatorDisconnected(Object[] details, byte[] rawData) {
        this((AContext[]) null, details, rawData);
    }

    public NodePosEntityEmulatorDisconnected(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    /**
     * With an AContext[]-typed first argument this overload wins over the (Object[], byte[]) one,
     * since AContext[] is the more specific type.
     */
    public NodePosEntityEmulatorDisconnected(AContext[] context, byte[] rawData) {
        this(context, (Object[]) null, rawData);
    }
    
    public NodePosEntityEmulatorDisconnected(byte[] rawData) {
        this((AContext[]) null, (Object[]) null, rawData);
    }
}
