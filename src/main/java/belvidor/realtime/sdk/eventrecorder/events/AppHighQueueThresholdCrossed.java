/*
 * Builds a two-category event record whose first parameter source is ApplicationContext.class,
 * followed by the Integer values 0 and 1. Constructors differ only in which of context, detail and
 * data they accept; all forward to the three-argument one and substitute null for the rest.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class AppHighQueueThresholdCrossed extends AEventRecord
{	
		private static final Object[] PARAM_SOURCES = new Object[] {belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext.class,
															  		0,
															  		1
														  		  };

	/**
	 * AppLowQueueThresholdCrossed lists this EVENT_ID and the SUPPORT_ID below in its own CLOSES
	 * arrays, so changing either value changes what that event closes.
	 */
	public static final int EVENT_ID				= 0x8000001F;
	public static final int SUPPORT_ID 				= AEventRecord.getLowWord(EVENT_ID);
    /**
     * Null closing lists; unlike the ActiveLink pair, the link with AppLowQueueThresholdCrossed
     * runs in one direction only, so no circular static initialization arises.
     */
    private static final int[] CLOSES               = null;
	private static final int[] CLOSES_SUPPORT_IDS   = null;
	private static final String SUPPORT_INTERFACE   = "RealtimeSDK";

    public AppHighQueueThresholdCrossed()
    {
    	this((AContext[])null, (Object[])null, (byte[]) null);
    }

    public AppHighQueueThresholdCrossed(AContext[] context, Object[] detail, byte[] data)
    {
    	super (
    		EVENT_ID,
    		SUPPORT_INTERFACE,
    		SUPPORT_ID, 
    		new ACategory[] 
    		{ 
    			belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
    			belvidor.realtime.sdk.eventrecorder.categories.OperationalState.getInstance()
    		}, 
    		context, 
    		detail,
    		PARAM_SOURCES,
    		CLOSES,
    		CLOSES_SUPPORT_IDS,
    		data
    	);
	}
    
    public AppHighQueueThresholdCrossed(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }

    public AppHighQueueThresholdCrossed(Object[] detail)
    {
    	this((AContext[])null, detail, (byte[]) null);
    }

    public AppHighQueueThresholdCrossed(Object[] detail, byte[] data)
    {
    	this((AContext[])null, detail, data);
    }

    public AppHighQueueThresholdCrossed(AContext[] context)
    {
    	this(context, (Object[])null, (byte[]) null);
    }

    public AppHighQueueThresholdCrossed(AContext[] context, byte[] data)
    {
    	this(context, (Object[])null, data);
    }

    public AppHighQueueThresholdCrossed(byte[] data)
    {
    	this((AContext[])null, (Object[])null, data);
    }
}
