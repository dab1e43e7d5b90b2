/*
 * Defines an error record tagged with error, software-error and legacy-event-log categories. Its
 * parameter sources pair the ApplicationContext class with the integer 0. The shorter constructors
 * supply null for missing context, detail or data and delegate to the three-argument constructor,
 * the only one that calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class ServiceClassInvalid extends AEventRecord
{
    /**
     * The same array object is passed by every constructor call. Its first entry is a Class and
     * its second the boxed integer 0, and the base class interprets both.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { ApplicationContext.class, 0 };
    public static final int EVENT_ID = -1073741220;
    /**
     * Computed from a copy of the literal that is passed to super below. EVENT_ID, this value's
     * source and that argument must all stay the same number.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(-1073741220);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
  
    public ServiceClassInvalid()
    {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    
    public ServiceClassInvalid(AContext[] context, Object[] detail, byte[] data)
    {
        super(-1073741220, SUPPORT_INTERFACE, SUPPORT_ID,
                new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                SoftwareError.getInstance(), LegacyEventLogEvent.getInstance() },
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public ServiceClassInvalid(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }
    
    /**
     * Any detail argument declared as AContext[] goes to the AContext[] constructor instead, since
     * overloads are chosen by declared type at compile time.
     */
    public ServiceClassInvalid(Object[] detail)
    {
    	this((AContext[]) null, detail, (byte[]) null);
    }
    
    public ServiceClassInvalid(Object[] detail, byte[] data)
    {
    	this((AContext[]) null, detail, data);
    }
    
    public ServiceClassInvalid(AContext[] context)
    {
    	this(context, (Object[]) null, (byte[]) null);
    }
    
    public ServiceClassInvalid(AContext[] context, byte[] data)
    {
    	this(context, (Object[]) null, data);
    }
    
    public ServiceClassInvalid(byte[] data)
    {
    	this((AContext[]) null, (Object[]) null, data);
    }
}
