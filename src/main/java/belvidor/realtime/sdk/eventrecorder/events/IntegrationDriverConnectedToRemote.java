/*
 * Defines one event record type. Its identity is fixed: an event id, a support id derived from
 * that id through AEventRecord.getLowWord, the support interface string, and two categories,
 * Informational and Connected. The caller supplies optional context, detail and embedded byte
 * data. Every shorter constructor forwards to the three-argument one, so the superclass call is
 * made in one place. Neither CLOSES array is set for this type; both go to the superclass as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;

public class IntegrationDriverConnectedToRemote extends AEventRecord
{                                  

     // source indices
    private static final Object[] PARAM_SOURCES = new Object[] { 0, 1 };

    // declare the event id ...
    public  static final int      EVENT_ID = 1073742390;

    // declare the support id ...
    public  static final int      SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    // declare aggregatedEventsIds array ...
    private static final int[]    CLOSES = null;

    // declare updatedEventSupportIds array ...
    private static final int[]    CLOSES_SUPPORT_IDS = null;

    // declare the support interface ...
    private static final String   SUPPORT_INTERFACE = "RealtimeSDK";

    // in-code constructors ...
    public IntegrationDriverConnectedToRemote()
    {
        // With no arguments the record carries only its static identity and categories, since
        // context, detail and embeddedLob all reach the superclass as null.
        this(null, null, null);
    }
    
    /**
     * The overloads differ only in which of context, detail and embeddedLob they take. All three
     * are array types, so a bare null such as new IntegrationDriverConnectedToRemote(null) matches
     * several overloads and does not compile; cast null to the intended array type.
     */
    public IntegrationDriverConnectedToRemote(final AContext[] context, final Object[] detail)
    {
        this(context, detail, null);
    }
    
    public IntegrationDriverConnectedToRemote(final Object[] detail)
    {
        this(null, detail, null);
    }
    
    public IntegrationDriverConnectedToRemote(final Object[] detail, final byte[] embeddedLob)
    {
        this(null, detail, embeddedLob);
    }
    
    public IntegrationDriverConnectedToRemote(final AContext[] context)
    {
        this(context, null, null);
    }
    
    public IntegrationDriverConnectedToRemote(final AContext[] context, final byte[] embeddedLob)
    {
        this(context, null, embeddedLob);
    }
    
    public IntegrationDriverConnectedToRemote(final byte[] embeddedLob)
    {
        this(null, null, embeddedLob);
    }
    
    public IntegrationDriverConnectedToRemote(final AContext[] context, final Object[] detail, final byte[] embeddedLob)
    {
        // A new category array is built for each record, while the category objects come from each
        // category's getInstance.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
                new ACategory[] { Informational.getInstance(), Connected.getInstance() }, 
                context, detail, PARAM_SOURCES, 
                CLOSES, CLOSES_SUPPORT_IDS, 
                embeddedLob);
    }

}
