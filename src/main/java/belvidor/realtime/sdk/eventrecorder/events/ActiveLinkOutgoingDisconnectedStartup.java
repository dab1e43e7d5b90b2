/*
 * Builds the companion event record to ActiveLinkOutgoingDisconnectedComms: same support interface
 * and three categories, but its own ID and only two parameter sources. All constructors end in the
 * three-argument one, which hands the fixed values and the caller's context, detail and data, any
 * of which may be null, to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class ActiveLinkOutgoingDisconnectedStartup extends AEventRecord
{	
		/**
		 * Unlike the list in ActiveLinkOutgoingDisconnectedComms, this one has no ExceptionContext
		 * entry.
		 */
		private static final Object[] PARAM_SOURCES = new Object[] {belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext.class,
															  		belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext.class
														  		  };

	public static final int EVENT_ID				= 0xC00001CA;
	public static final int SUPPORT_ID 				= AEventRecord.getLowWord(EVENT_ID);
    /**
     * EVENT_ID - 1 gives 0xC00001C9, the EVENT_ID of ActiveLinkOutgoingDisconnectedComms, which in
     * turn lists this class's ID as its own EVENT_ID + 1, so the two name each other.
     */
    private static final int[] CLOSES               = new int[] {EVENT_ID -1};
	/**
	 * This read and the matching one in ActiveLinkOutgoingDisconnectedComms form a cycle during
	 * class initialization; it works only because each class assigns SUPPORT_ID before this field.
	 */
	private static final int[] CLOSES_SUPPORT_IDS   = new int[] {ActiveLinkOutgoingDisconnectedComms.SUPPORT_ID};
	private static final String SUPPORT_INTERFACE   = "RealtimeSDK";

    public ActiveLinkOutgoingDisconnectedStartup()
    {
    	this((AContext[])null, (Object[])null, (byte[]) null);
    }

    public ActiveLinkOutgoingDisconnectedStartup(AContext[] context, Object[] detail, byte[] data)
    {
    	super (
    		EVENT_ID,
    		SUPPORT_INTERFACE,
    		SUPPORT_ID, 
    		new ACategory[] 
    		{ 
    			belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
    			belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(),
    			belvidor.realtime.sdk.eventrecorder.categories.Disconnected.getInstance()
    		}, 
    		context, 
    		detail,
    		PARAM_SOURCES,
    		CLOSES,
    		CLOSES_SUPPORT_IDS,
    		data
    	);
	}
    
    public ActiveLinkOutgoingDisconnectedStartup(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }

    public ActiveLinkOutgoingDisconnectedStartup(Object[] detail)
    {
    	this((AContext[])null, detail, (byte[]) null);
    }

    public ActiveLinkOutgoingDisconnectedStartup(Object[] detail, byte[] data)
    {
    	this((AContext[])null, detail, data);
    }

    public ActiveLinkOutgoingDisconnectedStartup(AContext[] context)
    {
    	this(context, (Object[])null, (byte[]) null);
    }

    public ActiveLinkOutgoingDisconnectedStartup(AContext[] context, byte[] data)
    {
    	this(context, (Object[])null, data);
    }

    public ActiveLinkOutgoingDisconnectedStartup(byte[] data)
    {
    	this((AContext[])null, (Object[])null, data);
    }
}
