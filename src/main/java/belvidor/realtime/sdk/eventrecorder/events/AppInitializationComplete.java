/*
 * Builds the simplest record shape among these events: a single parameter source,
 * ApplicationContext.class, two categories and no closing lists. Every overload forwards to the
 * three-argument constructor with null in place of omitted context, detail or data, and only that
 * constructor passes the fixed values to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class AppInitializationComplete extends AEventRecord
{	
		private static final Object[] PARAM_SOURCES = new Object[] {belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext.class
														  		  };

	public static final int EVENT_ID				= 0x4000001B;
	public static final int SUPPORT_ID 				= AEventRecord.getLowWord(EVENT_ID);
    /**
     * Null for both closing lists, so nothing is closed by this event.
     */
    private static final int[] CLOSES               = null;
	private static final int[] CLOSES_SUPPORT_IDS   = null;
	private static final String SUPPORT_INTERFACE   = "RealtimeSDK";

    /**
     * With every argument null, the record carries only its static identity and categories.
     */
    public AppInitializationComplete()
    {
    	this((AContext[])null, (Object[])null, (byte[]) null);
    }

    public AppInitializationComplete(AContext[] context, Object[] detail, byte[] data)
    {
    	// Informational and Initialization are placed in a new array on each construction, read
    	// from each category's getInstance().
    	super (
    		EVENT_ID,
    		SUPPORT_INTERFACE,
    		SUPPORT_ID, 
    		new ACategory[] 
    		{ 
    			belvidor.realtime.sdk.eventrecorder.categories.Informational.getInstance(),
    			belvidor.realtime.sdk.eventrecorder.categories.Initialization.getInstance()
    		}, 
    		context, 
    		detail,
    		PARAM_SOURCES,
    		CLOSES,
    		CLOSES_SUPPORT_IDS,
    		data
    	);
	}
    
    public AppInitializationComplete(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }

    public AppInitializationComplete(Object[] detail)
    {
    	this((AContext[])null, detail, (byte[]) null);
    }

    public AppInitializationComplete(Object[] detail, byte[] data)
    {
    	this((AContext[])null, detail, data);
    }

    public AppInitializationComplete(AContext[] context)
    {
    	this(context, (Object[])null, (byte[]) null);
    }

    public AppInitializationComplete(AContext[] context, byte[] data)
    {
    	this(context, (Object[])null, data);
    }

    public AppInitializationComplete(byte[] data)
    {
    	this((AContext[])null, (Object[])null, data);
    }
}
