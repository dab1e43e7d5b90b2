/*
 * Defines an event record type whose categories are Warning, ConfigurationError and
 * LegacyEventLogEvent. Unlike the Error-tagged types beside it, it carries no Error category, so
 * no qualified name is needed. The three-argument constructor passes AEventRecord the fixed event
 * id, the support id derived from it through getLowWord, the RealtimeSDK support interface, a
 * two-entry PARAM_SOURCES array and null CLOSES arrays. The other constructors fill omitted
 * context, detail or embeddedLob with null and delegate.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class InvalidInput extends AEventRecord
{                                  

     // source indices 
    private static final Object[] PARAM_SOURCES = new Object[] { 0, 1 };

    // declare the event id ...
    public  static final int      EVENT_ID = -2147483637;

    // declare the support id ...
    public  static final int      SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    // declare aggregatedEventsIds array ...
    private static final int[]    CLOSES = null;

    // declare updatedEventSupportIds array ...
    private static final int[]    CLOSES_SUPPORT_IDS = null;

    // declare the support interface ...
    private static final String   SUPPORT_INTERFACE = "RealtimeSDK";

    // in-code constructors ...
    public InvalidInput()
    {
        // All three record inputs are null here, so the record holds only its fixed identity and
        // categories.
        this(null, null, null);
    }
    
    /**
     * A bare null argument is ambiguous among these array-typed overloads and does not compile;
     * cast it to AContext[], Object[] or byte[].
     */
    public InvalidInput(final AContext[] context, final Object[] detail)
    {
        this(context, detail, null);
    }
    
    public InvalidInput(final Object[] detail)
    {
        this(null, detail, null);
    }
    
    public InvalidInput(final Object[] detail, final byte[] embeddedLob)
    {
        this(null, detail, embeddedLob);
    }
    
    public InvalidInput(final AContext[] context)
    {
        this(context, null, null);
    }
    
    public InvalidInput(final AContext[] context, final byte[] embeddedLob)
    {
        this(context, null, embeddedLob);
    }
    
    public InvalidInput(final byte[] embeddedLob)
    {
        this(null, null, embeddedLob);
    }
    
    public InvalidInput(final AContext[] context, final Object[] detail, final byte[] embeddedLob)
    {
        // The categories are attached in a new array for each record, in the order Warning,
        // ConfigurationError, LegacyEventLogEvent.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
                new ACategory[] { Warning.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance()  }, 
                context, detail, PARAM_SOURCES, 
                CLOSES, CLOSES_SUPPORT_IDS, 
                embeddedLob);
    }
}
