/*
 * Defines an error record with the same three categories as the other service-class records and
 * parameter sources of the ApplicationContext class plus the integer 0. Only the three-argument
 * constructor reaches AEventRecord, and every other constructor supplies null for the context,
 * detail or data it does not take. The record therefore carries only the constants defined here
 * and the arguments the caller passed.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class ServiceClassNotInstantiated extends AEventRecord
{
    /**
     * Entry 0 is the ApplicationContext class and entry 1 the boxed integer 0. Both are handed to
     * the base constructor as they are.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { ApplicationContext.class, 0 };
    public static final int EVENT_ID = -1073741221;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(-1073741221);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
  
    public ServiceClassNotInstantiated()
    {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    
    public ServiceClassNotInstantiated(AContext[] context, Object[] detail, byte[] data)
    {
        // The categories are rebuilt for each record in the order error, software error, legacy
        // event log. The null closing arrays go to the base class alongside the caller's context,
        // detail and data.
        super(-1073741221, SUPPORT_INTERFACE, SUPPORT_ID,
                new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                SoftwareError.getInstance(), LegacyEventLogEvent.getInstance() },
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public ServiceClassNotInstantiated(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }
    
    public ServiceClassNotInstantiated(Object[] detail)
    {
    	this((AContext[]) null, detail, (byte[]) null);
    }
    
    public ServiceClassNotInstantiated(Object[] detail, byte[] data)
    {
    	this((AContext[]) null, detail, data);
    }
    
    /**
     * The declared type of the argument decides the target. An AContext[] lands here, while an
     * Object[] holding contexts at run time still goes to the detail constructor.
     */
    public ServiceClassNotInstantiated(AContext[] context)
    {
    	this(context, (Object[]) null, (byte[]) null);
    }
    
    public ServiceClassNotInstantiated(AContext[] context, byte[] data)
    {
    	this(context, (Object[]) null, data);
    }
    
    public ServiceClassNotInstantiated(byte[] data)
    {
    	this((AContext[]) null, (Object[]) null, data);
    }
}
