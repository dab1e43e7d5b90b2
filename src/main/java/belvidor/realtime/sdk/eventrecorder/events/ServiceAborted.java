/*
 * Defines an event record with one parameter source, the ApplicationContext class, and three
 * categories: error, software error and legacy event log, passed in that order. All constructors
 * end in the three-argument one, which passes every constant and the caller's context, detail and
 * data to AEventRecord. Any omitted argument arrives there as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class ServiceAborted extends AEventRecord
{
    /**
     * Holds a Class object rather than an integer index, handed unchanged to the base constructor,
     * which decides how the entry is used.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { ApplicationContext.class };
    public static final int EVENT_ID = -1073741223;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(-1073741223);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    public ServiceAborted()
    {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    
    public ServiceAborted(AContext[] context, Object[] detail, byte[] data)
    {
        // A fresh category array is built for each record, so the array is not shared between
        // records. The order written here is the order the base class receives.
        super(-1073741223, SUPPORT_INTERFACE, SUPPORT_ID,
        		new ACategory[] { 
							        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
							        SoftwareError.getInstance(), 
							        LegacyEventLogEvent.getInstance() 
							    },
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public ServiceAborted(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }

    public ServiceAborted(Object[] detail)
    {
    	 this((AContext[]) null, detail, (byte[]) null);
    }
    
    public ServiceAborted(Object[] detail, byte[] data)
    {
    	this((AContext[]) null, detail, data);
    }
    
    /**
     * new ServiceAborted(null) does not compile, because the AContext[], Object[] and byte[]
     * overloads all accept it. A cast picks the intended one.
     */
    public ServiceAborted(AContext[] context)
    {
    	this(context, (Object[]) null, (byte[]) null);
    }

    public ServiceAborted(AContext[] context, byte[] data)
    {
    	this(context, (Object[]) null, data);
    }
    
    public ServiceAborted(byte[] data)
    {
    	this((AContext[]) null, (Object[]) null, data);
    }
}
