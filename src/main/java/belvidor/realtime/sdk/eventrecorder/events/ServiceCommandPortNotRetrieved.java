/*
 * Defines an error record tagged with four categories (error, software error, configuration error
 * and legacy event log), whose one parameter source is the ApplicationContext class. The
 * convenience constructors pass null for whatever context, detail or data they omit to the
 * three-argument constructor. That constructor alone forwards the constants, the category array
 * and the caller's values to AEventRecord, so changes to the record's makeup belong there or in
 * the static fields.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class ServiceCommandPortNotRetrieved extends AEventRecord
{
    private static final Object[] PARAM_SOURCES = new Object[] { ApplicationContext.class };
    public static final int EVENT_ID = -1073741218;
    /**
     * Taken from the same literal as EVENT_ID and the super argument rather than from the field,
     * so all three literals must change together.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(-1073741218);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
   
    public ServiceCommandPortNotRetrieved()
    {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    
    public ServiceCommandPortNotRetrieved(AContext[] context, Object[] detail, byte[] data)
    {
        // Error is fully qualified to avoid java.lang.Error. ConfigurationError, the category not
        // used by the service-class records, sits third, and the base class receives the
        // categories in exactly this order.
        super(-1073741218, SUPPORT_INTERFACE, SUPPORT_ID,
                new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                SoftwareError.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() },
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public ServiceCommandPortNotRetrieved(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }

    /**
     * An AContext[] argument picks the context constructor instead of this one, because AContext[]
     * is a subtype of Object[] and so the more specific match.
     */
    public ServiceCommandPortNotRetrieved(Object[] detail)
    {
    	this((AContext[]) null, detail, (byte[]) null);
    }
    
    public ServiceCommandPortNotRetrieved(Object[] detail, byte[] data)
    {
    	this((AContext[]) null, detail, data);
    }
    
    public ServiceCommandPortNotRetrieved(AContext[] context)
    {
    	this(context, (Object[]) null, (byte[]) null);
    }
    
    public ServiceCommandPortNotRetrieved(AContext[] context, byte[] data)
    {
    	this(context, (Object[]) null, data);
    }

    public ServiceCommandPortNotRetrieved(byte[] data)
    {
    	this((AContext[]) null, (Object[]) null, data);
    }
}
