/*
 * Builds an event record with the same parameter sources and closing lists as AppCommandInvalid,
 * but with its own ID and an Informational rather than a Warning category. Each overload fills
 * omitted arguments with null and forwards to the three-argument constructor, the single place
 * that calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class AppCommandReceived extends AEventRecord
{	
		/**
		 * Position 1 is EndpointContext.class and positions 0 and 2 hold the autoboxed Integer
		 * values 0 and 1; the layout matches AppCommandInvalid exactly.
		 */
		private static final Object[] PARAM_SOURCES = new Object[] {0,
															  		belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext.class,
															  		1
														  		  };

	public static final int EVENT_ID				= 0x4000001A;
	public static final int SUPPORT_ID 				= AEventRecord.getLowWord(EVENT_ID);
    /**
     * Both null, so nothing is passed for the superclass's closing IDs.
     */
    private static final int[] CLOSES               = null;
	private static final int[] CLOSES_SUPPORT_IDS   = null;
	private static final String SUPPORT_INTERFACE   = "RealtimeSDK";

    public AppCommandReceived()
    {
    	this((AContext[])null, (Object[])null, (byte[]) null);
    }

    public AppCommandReceived(AContext[] context, Object[] detail, byte[] data)
    {
    	// The category array is created fresh for each record from each category's getInstance(),
    	// in the order listed.
    	super (
    		EVENT_ID,
    		SUPPORT_INTERFACE,
    		SUPPORT_ID, 
    		new ACategory[] 
    		{ 
    			belvidor.realtime.sdk.eventrecorder.categories.Informational.getInstance(),
    			belvidor.realtime.sdk.eventrecorder.categories.CommandReceived.getInstance(),
    			belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(),
				belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance()
    		}, 
    		context, 
    		detail,
    		PARAM_SOURCES,
    		CLOSES,
    		CLOSES_SUPPORT_IDS,
    		data
    	);
	}
    
    public AppCommandReceived(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }

    public AppCommandReceived(Object[] detail)
    {
    	this((AContext[])null, detail, (byte[]) null);
    }

    public AppCommandReceived(Object[] detail, byte[] data)
    {
    	this((AContext[])null, detail, data);
    }

    public AppCommandReceived(AContext[] context)
    {
    	this(context, (Object[])null, (byte[]) null);
    }

    public AppCommandReceived(AContext[] context, byte[] data)
    {
    	this(context, (Object[])null, data);
    }

    public AppCommandReceived(byte[] data)
    {
    	this((AContext[])null, (Object[])null, data);
    }
}
