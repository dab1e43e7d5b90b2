/*
 * Defines an event record type paired with IntegrationDriverDisconnectedFromTranmgrSource: that
 * class's event id and support id are the only entries of this class's CLOSES and
 * CLOSES_SUPPORT_IDS. The three-argument constructor passes both arrays to AEventRecord along with
 * this class's own ids, the RealtimeSDK support interface, three categories and whatever context,
 * detail and embedded bytes the caller gave. The other constructors supply null for the parts they
 * omit and delegate.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**
 * Initializing this class also initializes IntegrationDriverDisconnectedFromTranmgrSource, because
 * the SUPPORT_ID read for CLOSES_SUPPORT_IDS is computed by a method call. The paired EVENT_ID is
 * a literal constant inlined at compile time.
 */
public class IntegrationDriverConnectedToTranmgrSource extends AEventRecord
{                                  

     // source indices
    private static final Object[] PARAM_SOURCES = new Object[] { 0, 1 };

    // declare the event id ...
    public  static final int      EVENT_ID = 1073742392;

    // declare the support id ...
    public  static final int      SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    // declare aggregatedEventsIds array ...
    private static final int[]    CLOSES = new int[] { IntegrationDriverDisconnectedFromTranmgrSource.EVENT_ID };

    // declare updatedEventSupportIds array ...
    private static final int[]    CLOSES_SUPPORT_IDS = new int[] { IntegrationDriverDisconnectedFromTranmgrSource.SUPPORT_ID };

    // declare the support interface ...
    private static final String   SUPPORT_INTERFACE = "RealtimeSDK";

    // in-code constructors ...
    public IntegrationDriverConnectedToTranmgrSource()
    {
        this(null, null, null);
    }
    
    /**
     * Passing a bare null to any constructor of this class is ambiguous among the same-arity
     * overloads, since every parameter is an array type; cast it to choose.
     */
    public IntegrationDriverConnectedToTranmgrSource(final AContext[] context, final Object[] detail)
    {
        this(context, detail, null);
    }
    
    public IntegrationDriverConnectedToTranmgrSource(final Object[] detail)
    {
        this(null, detail, null);
    }
    
    public IntegrationDriverConnectedToTranmgrSource(final Object[] detail, final byte[] embeddedLob)
    {
        this(null, detail, embeddedLob);
    }
    
    public IntegrationDriverConnectedToTranmgrSource(final AContext[] context)
    {
        this(context, null, null);
    }
    
    public IntegrationDriverConnectedToTranmgrSource(final AContext[] context, final byte[] embeddedLob)
    {
        this(context, null, embeddedLob);
    }
    
    public IntegrationDriverConnectedToTranmgrSource(final byte[] embeddedLob)
    {
        this(null, null, embeddedLob);
    }
    
    public IntegrationDriverConnectedToTranmgrSource(final AContext[] context, final Object[] detail, final byte[] embeddedLob)
    {
        // Every record gets a new array holding the Informational, OperationalIssue and
        // LegacyEventLogEvent instances, in that order.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
                new ACategory[] { Informational.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()  }, 
                context, detail, PARAM_SOURCES, 
                CLOSES, CLOSES_SUPPORT_IDS, 
                embeddedLob);
    }

}
