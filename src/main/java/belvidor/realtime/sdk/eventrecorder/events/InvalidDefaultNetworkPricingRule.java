/*
 * Defines an event record type carrying three categories: the package's Error, ConfigurationError
 * and LegacyEventLogEvent. Unlike its sibling event types, its PARAM_SOURCES array has a single
 * entry, 0, and that array goes to AEventRecord with the fixed ids, the null CLOSES arrays and the
 * caller's context, detail and embedded bytes. Every shorter constructor delegates to the
 * three-argument one, passing null for what it leaves out.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class InvalidDefaultNetworkPricingRule extends AEventRecord
{                                  

     // source indices
    private static final Object[] PARAM_SOURCES = new Object[] { 0 };

    // declare the event id ...
    public  static final int      EVENT_ID = -1073741020;

    // declare the support id ...
    public  static final int      SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    // declare aggregatedEventsIds array ...
    private static final int[]    CLOSES = null;

    // declare updatedEventSupportIds array ...
    private static final int[]    CLOSES_SUPPORT_IDS = null;

    // declare the support interface ...
    private static final String   SUPPORT_INTERFACE = "RealtimeSDK";

    // in-code constructors ...
    public InvalidDefaultNetworkPricingRule()
    {
        // A record built this way carries only the fixed identity and categories, with null
        // context, detail and embedded bytes.
        this(null, null, null);
    }
    
    /**
     * Overloads are told apart only by array parameter types, so a bare null such as new
     * InvalidDefaultNetworkPricingRule(null) is ambiguous; cast it.
     */
    public InvalidDefaultNetworkPricingRule(final AContext[] context, final Object[] detail)
    {
        this(context, detail, null);
    }
    
    public InvalidDefaultNetworkPricingRule(final Object[] detail)
    {
        this(null, detail, null);
    }
    
    public InvalidDefaultNetworkPricingRule(final Object[] detail, final byte[] embeddedLob)
    {
        this(null, detail, embeddedLob);
    }
    
    public InvalidDefaultNetworkPricingRule(final AContext[] context)
    {
        this(context, null, null);
    }
    
    public InvalidDefaultNetworkPricingRule(final AContext[] context, final byte[] embeddedLob)
    {
        this(context, null, embeddedLob);
    }
    
    public InvalidDefaultNetworkPricingRule(final byte[] embeddedLob)
    {
        this(null, null, embeddedLob);
    }
    
    public InvalidDefaultNetworkPricingRule(final AContext[] context, final Object[] detail, final byte[] embeddedLob)
    {
        // Error needs its package name here because the simple name Error otherwise means
        // java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
                new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance()  }, 
                context, detail, PARAM_SOURCES, 
                CLOSES, CLOSES_SUPPORT_IDS, 
                embeddedLob);
    }

}
