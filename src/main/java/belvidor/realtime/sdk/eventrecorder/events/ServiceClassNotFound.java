/*
 * Defines an error record whose categories are error, software error and legacy event log, and
 * whose parameter sources are the ApplicationContext class followed by the integer 0. Convenience
 * constructors forward to the three-argument form with null in place of omitted arguments, and
 * that form passes the constants, categories and caller data to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class ServiceClassNotFound extends AEventRecord
{
	private static final Object[] PARAM_SOURCES = new Object[] { ApplicationContext.class, 0 };
    public static final int EVENT_ID = -1073741222;
    /**
     * Uses the literal again rather than EVENT_ID, so the two fields agree only while both
     * literals, and the one in the super call, are identical.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(-1073741222);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    public ServiceClassNotFound()
    {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    
    public ServiceClassNotFound(AContext[] context, Object[] detail, byte[] data)
    {
        // Error stays fully qualified because the unimported simple name would mean
        // java.lang.Error. The null CLOSES and CLOSES_SUPPORT_IDS are passed through unchanged.
        super(-1073741222, SUPPORT_INTERFACE, SUPPORT_ID,
                new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                SoftwareError.getInstance(), LegacyEventLogEvent.getInstance() },
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public ServiceClassNotFound(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }
    
    public ServiceClassNotFound(Object[] detail)
    {
    	this((AContext[]) null, detail, (byte[]) null);
    }
    
    public ServiceClassNotFound(Object[] detail, byte[] data)
    {
    	this((AContext[]) null, detail, data);
    }
    
    public ServiceClassNotFound(AContext[] context)
    {
    	this(context, (Object[]) null, (byte[]) null);
    }
    
    /**
     * Passing null as the second argument is ambiguous with the (AContext[], Object[]) overload.
     * Neither array type is more specific, so a cast is required.
     */
    public ServiceClassNotFound(AContext[] context, byte[] data)
    {
    	this(context, (Object[]) null, data);
    }
    
    public ServiceClassNotFound(byte[] data)
    {
    	this((AContext[]) null, (Object[]) null, data);
    }
}
