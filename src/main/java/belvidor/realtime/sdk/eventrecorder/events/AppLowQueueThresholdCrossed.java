/*
 * Builds an event record whose closing lists point at AppHighQueueThresholdCrossed, pairing this
 * Informational record with that Warning record. Its parameter sources are
 * ApplicationContext.class followed by the Integer 0. All constructors route through the
 * three-argument one and pass null for omitted context, detail or data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class AppLowQueueThresholdCrossed extends AEventRecord
{	
		/**
		 * Shorter than AppHighQueueThresholdCrossed's list: the Integer 1 entry is absent.
		 */
		private static final Object[] PARAM_SOURCES = new Object[] {belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext.class,
															  		0
														  		  };

	public static final int EVENT_ID				= 0x40000020;
	public static final int SUPPORT_ID 				= AEventRecord.getLowWord(EVENT_ID);
    /**
     * AppHighQueueThresholdCrossed.EVENT_ID is a compile-time constant, 0x8000001F, copied in when
     * this class is compiled.
     */
    private static final int[] CLOSES               = new int[] {AppHighQueueThresholdCrossed.EVENT_ID};
	/**
	 * SUPPORT_ID there comes from a method call, so reading it first triggers
	 * AppHighQueueThresholdCrossed's static initialization; that class never refers back here, so
	 * the value is always set by the time it is read.
	 */
	private static final int[] CLOSES_SUPPORT_IDS   = new int[] {AppHighQueueThresholdCrossed.SUPPORT_ID};
	private static final String SUPPORT_INTERFACE   = "RealtimeSDK";

    public AppLowQueueThresholdCrossed()
    {
    	this((AContext[])null, (Object[])null, (byte[]) null);
    }

    public AppLowQueueThresholdCrossed(AContext[] context, Object[] detail, byte[] data)
    {
    	super (
    		EVENT_ID,
    		SUPPORT_INTERFACE,
    		SUPPORT_ID, 
    		new ACategory[] 
    		{ 
    			belvidor.realtime.sdk.eventrecorder.categories.Informational.getInstance(),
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
    
    public AppLowQueueThresholdCrossed(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }

    public AppLowQueueThresholdCrossed(Object[] detail)
    {
    	this((AContext[])null, detail, (byte[]) null);
    }

    public AppLowQueueThresholdCrossed(Object[] detail, byte[] data)
    {
    	this((AContext[])null, detail, data);
    }

    public AppLowQueueThresholdCrossed(AContext[] context)
    {
    	this(context, (Object[])null, (byte[]) null);
    }

    public AppLowQueueThresholdCrossed(AContext[] context, byte[] data)
    {
    	this(context, (Object[])null, data);
    }

    public AppLowQueueThresholdCrossed(byte[] data)
    {
    	this((AContext[])null, (Object[])null, data);
    }
}
