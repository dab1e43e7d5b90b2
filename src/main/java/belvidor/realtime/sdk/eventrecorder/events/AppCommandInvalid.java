/*
 * Builds a four-category event record whose parameter sources mix a context class with integer
 * entries. Every constructor delegates to the three-argument one; any of context, detail and data
 * may be omitted and then arrives at AEventRecord as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class AppCommandInvalid extends AEventRecord
{	
		/**
		 * Entries 0 and 1 are autoboxed to Integer, so the array holds Integer and Class objects
		 * side by side, and it is handed to the superclass in this order.
		 */
		private static final Object[] PARAM_SOURCES = new Object[] {0,
															  		belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext.class,
															  		1
														  		  };

	public static final int EVENT_ID				= 0x8000001C;
	public static final int SUPPORT_ID 				= AEventRecord.getLowWord(EVENT_ID);
    /**
     * Null closing lists: this event names no other event to close.
     */
    private static final int[] CLOSES               = null;
	private static final int[] CLOSES_SUPPORT_IDS   = null;
	private static final String SUPPORT_INTERFACE   = "RealtimeSDK";

    public AppCommandInvalid()
    {
    	this((AContext[])null, (Object[])null, (byte[]) null);
    }

    public AppCommandInvalid(AContext[] context, Object[] detail, byte[] data)
    {
    	// Shares CommandReceived, OperationalIssue and LegacyEventLogEvent with AppCommandReceived
    	// but carries Warning where that class carries Informational.
    	super (
    		EVENT_ID,
    		SUPPORT_INTERFACE,
    		SUPPORT_ID, 
    		new ACategory[] 
    		{ 
    			belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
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
    
    public AppCommandInvalid(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }

    public AppCommandInvalid(Object[] detail)
    {
    	this((AContext[])null, detail, (byte[]) null);
    }

    public AppCommandInvalid(Object[] detail, byte[] data)
    {
    	this((AContext[])null, detail, data);
    }

    public AppCommandInvalid(AContext[] context)
    {
    	this(context, (Object[])null, (byte[]) null);
    }

    public AppCommandInvalid(AContext[] context, byte[] data)
    {
    	this(context, (Object[])null, data);
    }

    public AppCommandInvalid(byte[] data)
    {
    	this((AContext[])null, (Object[])null, data);
    }
}
