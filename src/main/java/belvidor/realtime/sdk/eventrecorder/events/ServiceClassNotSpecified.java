/*
 * Defines an error record whose single parameter source is the ApplicationContext class. Its
 * categories are error, software error and legacy event log, in that order. Every constructor
 * resolves to the three-argument one, filling the arguments it lacks with null, and that
 * constructor passes the constants and the caller's values to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class ServiceClassNotSpecified extends AEventRecord
{
	/**
	 * Holds only a Class entry, with no integer, and is passed as is to the base constructor,
	 * which determines how the entry is applied.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { ApplicationContext.class };
    public static final int EVENT_ID = -1073741219;
    /**
     * Derived from a repeated literal rather than from EVENT_ID. Editing the event number means
     * editing this line, EVENT_ID and the first super argument together.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(-1073741219);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
   
    public ServiceClassNotSpecified()
    {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    
    public ServiceClassNotSpecified(AContext[] context, Object[] detail, byte[] data)
    {
        super(-1073741219, SUPPORT_INTERFACE, SUPPORT_ID,
                new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                SoftwareError.getInstance(), LegacyEventLogEvent.getInstance() },
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public ServiceClassNotSpecified(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }

    public ServiceClassNotSpecified(Object[] detail)
    {
    	this((AContext[]) null, detail, (byte[]) null);
    }
    
    public ServiceClassNotSpecified(Object[] detail, byte[] data)
    {
    	this((AContext[]) null, detail, data);
    }
    
    public ServiceClassNotSpecified(AContext[] context)
    {
    	this(context, (Object[]) null, (byte[]) null);
    }
    
    public ServiceClassNotSpecified(AContext[] context, byte[] data)
    {
    	this(context, (Object[]) null, data);
    }

    /**
     * new ServiceClassNotSpecified(null) will not compile, since the byte[], Object[] and
     * AContext[] single-argument overloads all match. Callers must cast the null.
     */
    public ServiceClassNotSpecified(byte[] data)
    {
    	this((AContext[]) null, (Object[]) null, data);
    }
}
