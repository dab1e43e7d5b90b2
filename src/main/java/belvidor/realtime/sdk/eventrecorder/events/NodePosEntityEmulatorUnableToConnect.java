/*
 * Defines one kind of event record that files its event under four categories, Error,
 * OperationalIssue, RemoteDisconnected and LegacyEventLogEvent, the most of any record shown. The
 * parameter-source list names the InterchangeContext, EndpointContext and SapContext classes
 * followed by the boxed Integer 0. Each public constructor delegates to the three-argument
 * constructor, which hands these static values to AEventRecord along with the caller's context,
 * details and raw data, with null for anything not supplied.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class NodePosEntityEmulatorUnableToConnect extends AEventRecord {

    //
    // Static member variables for class meta-data
    //
    private static final Object[] PARAM_SOURCES = new Object[] { 
        InterchangeContext.class, EndpointContext.class, SapContext.class, 0
    };
    
    public static final int EVENT_ID = -1073741263;
    
    /**
     * Set once by AEventRecord.getLowWord from EVENT_ID during class initialisation, so it changes
     * along with EVENT_ID.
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
    public NodePosEntityEmulatorUnableToConnect() {
        // Produces a record whose context, details and raw data are all null.
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodePosEntityEmulatorUnableToConnect(AContext[] context, Object[] details, byte[] rawData) {
        // Error is fully qualified since it is not imported and its simple name would mean
        // java.lang.Error; the four categories reach the base in the order written.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                  belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                  OperationalIssue.getInstance(),
                  RemoteDisconnected.getInstance(),
                  LegacyEventLogEvent.getInstance()
              }, context, 
              details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
    }

    /**
     * Two literal null arguments are ambiguous here, because both the (AContext[], Object[]) and
     * (AContext[], byte[]) overloads apply.
     */
    public NodePosEntityEmulatorUnableToConnect(AContext[] context, Object[] details) {
        this(context, details, (byte[]) null);
    }

    public NodePosEntityEmulatorUnableToConnect(Object[] details) {
        this((AContext[]) null, details, (byte[]) null);
    }

    public NodePosEntityEmulatorUnableToConnect(Object[] details, byte[] rawData) {
        this((AContext[]) null, details, rawData);
    }

    public NodePosEntityEmulatorUnableToConnect(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    /**
     * Chosen over the (Object[], byte[]) overload whenever the first argument is statically an
     * AContext[], since that type is more specific.
     */
    public NodePosEntityEmulatorUnableToConnect(AContext[] context, byte[] rawData) {
        this(context, (Object[]) null, rawData);
    }
    
    public NodePosEntityEmulatorUnableToConnect(byte[] rawData) {
        this((AContext[]) null, (Object[]) null, rawData);
    }
}
