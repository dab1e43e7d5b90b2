/*
 * Builds one kind of event record by fixing its ID, support ID, support interface, three
 * categories and parameter sources. It passes these, with the caller's context, detail and raw
 * data, to the AEventRecord constructor. Each convenience constructor forwards to the
 * three-argument one and substitutes null for whatever it omits, so that constructor alone calls
 * the superclass. CLOSES ties this event to ActiveLinkOutgoingDisconnectedStartup, which names
 * this one back.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class ActiveLinkOutgoingDisconnectedComms extends AEventRecord
{	
		private static final Object[] PARAM_SOURCES = new Object[] {belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext.class,
															  		belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext.class,
															  		belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext.class
														  		  };

	public static final int EVENT_ID				= 0xC00001C9;
	public static final int SUPPORT_ID 				= AEventRecord.getLowWord(EVENT_ID);
    /**
     * EVENT_ID + 1 gives 0xC00001CA, the EVENT_ID of ActiveLinkOutgoingDisconnectedStartup; the
     * link is arithmetic, so renumbering either class alone breaks the pairing.
     */
    private static final int[] CLOSES               = new int[] {EVENT_ID +1};
	/**
	 * Reading ActiveLinkOutgoingDisconnectedStartup.SUPPORT_ID can start that class's static
	 * initialization, which reads this class's SUPPORT_ID back; SUPPORT_ID must stay declared
	 * above this field or that read would see 0.
	 */
	private static final int[] CLOSES_SUPPORT_IDS   = new int[] {ActiveLinkOutgoingDisconnectedStartup.SUPPORT_ID};
	private static final String SUPPORT_INTERFACE   = "RealtimeSDK";

    public ActiveLinkOutgoingDisconnectedComms()
    {
    	this((AContext[])null, (Object[])null, (byte[]) null);
    }

    public ActiveLinkOutgoingDisconnectedComms(AContext[] context, Object[] detail, byte[] data)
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
    
    public ActiveLinkOutgoingDisconnectedComms(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }

    public ActiveLinkOutgoingDisconnectedComms(Object[] detail)
    {
    	this((AContext[])null, detail, (byte[]) null);
    }

    public ActiveLinkOutgoingDisconnectedComms(Object[] detail, byte[] data)
    {
    	this((AContext[])null, detail, data);
    }

    public ActiveLinkOutgoingDisconnectedComms(AContext[] context)
    {
    	this(context, (Object[])null, (byte[]) null);
    }

    public ActiveLinkOutgoingDisconnectedComms(AContext[] context, byte[] data)
    {
    	this(context, (Object[])null, data);
    }

    public ActiveLinkOutgoingDisconnectedComms(byte[] data)
    {
    	this((AContext[])null, (Object[])null, data);
    }
}
