/*
 * Defines one kind of event record categorised as Error and OperationalIssue, with parameter
 * sources of the ApplicationContext class followed by the boxed Integers 0, 1 and 2. The
 * three-argument constructor passes these static values and the caller's context, details and raw
 * data to AEventRecord. Each shorter constructor delegates to it, substituting null for what it
 * omits.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class NodePosEntityParticipantMismatch extends AEventRecord {

    //
    // Static member variables for class meta-data
    //
    private static final Object[] PARAM_SOURCES = new Object[] { 
        ApplicationContext.class, 0, 1, 2
    };
    
    public static final int EVENT_ID = -1073741235;
    
    /**
     * Obtained from EVENT_ID through AEventRecord.getLowWord during class initialisation, so
     * editing EVENT_ID updates it as well.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
        
    /**
     * Given to the base as null, together with CLOSES_SUPPORT_IDS.
     */
    private static final int[] CLOSES = null;
    
    private static final int[] CLOSES_SUPPORT_IDS = null;
    

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
   
    //
    // Constructors
    //
    public NodePosEntityParticipantMismatch() {
        // Leaves context, details and raw data all null.
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodePosEntityParticipantMismatch(AContext[] context, Object[] details, byte[] rawData) {
        // Error is spelled out in full because the simple name would mean java.lang.Error; the
        // categories go to the base in the order Error, OperationalIssue.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                  belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                  OperationalIssue.getInstance()
              }, context, 
              details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, rawData);
    }

    /**
     * Passing two literal nulls does not compile, because the (AContext[], byte[]) overload
     * matches equally well.
     */
    public NodePosEntityParticipantMismatch(AContext[] context, Object[] details) {
        this(context, details, (byte[]) null);
    }

    public NodePosEntityParticipantMismatch(Object[] details) {
        this((AContext[]) null, details, (byte[]) null);
    }

    public NodePosEntityParticipantMismatch(Object[] details, byte[] rawData) {
        this((AContext[]) null, details, rawData);
    }

    public NodePosEntityParticipantMismatch(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    /**
     * Wins over the (Object[], byte[]) overload when the first argument is statically AContext[].
     */
    public NodePosEntityParticipantMismatch(AContext[] context, byte[] rawData) {
        this(context, (Object[]) null, rawData);
    }
    
    public NodePosEntityParticipantMismatch(byte[] rawData) {
        this((AContext[]) null, (Object[]) null, rawData);
    }
}
