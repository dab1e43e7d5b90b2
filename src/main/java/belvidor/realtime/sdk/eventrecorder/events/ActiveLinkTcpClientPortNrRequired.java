/*
 * Builds a two-category event record with a fixed ID, support interface and parameter sources, and
 * forwards every constructor to the three-argument one, which alone calls the AEventRecord
 * constructor. Omitted context, detail or data reach the superclass as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class ActiveLinkTcpClientPortNrRequired extends AEventRecord
{	
		private static final Object[] PARAM_SOURCES = new Object[] {belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext.class,
															  		belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext.class
														  		  };

	public static final int EVENT_ID				= 0xC00001C6;
	public static final int SUPPORT_ID 				= AEventRecord.getLowWord(EVENT_ID);
    /**
     * Both closing lists are null rather than empty, so the superclass receives null for the IDs
     * and support IDs this event closes.
     */
    private static final int[] CLOSES               = null;
	private static final int[] CLOSES_SUPPORT_IDS   = null;
	private static final String SUPPORT_INTERFACE   = "RealtimeSDK";

    /**
     * Passes null for context, detail and data, leaving the superclass with only the fixed static
     * values.
     */
    public ActiveLinkTcpClientPortNrRequired()
    {
    	this((AContext[])null, (Object[])null, (byte[]) null);
    }

    /**
     * A new category array is allocated on every call, while PARAM_SOURCES and the closing lists
     * are the same static objects for all instances.
     */
    public ActiveLinkTcpClientPortNrRequired(AContext[] context, Object[] detail, byte[] data)
    {
    	super (
    		EVENT_ID,
    		SUPPORT_INTERFACE,
    		SUPPORT_ID, 
    		new ACategory[] 
    		{ 
    			belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
    			belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance()
    		}, 
    		context, 
    		detail,
    		PARAM_SOURCES,
    		CLOSES,
    		CLOSES_SUPPORT_IDS,
    		data
    	);
	}
    
    public ActiveLinkTcpClientPortNrRequired(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }

    public ActiveLinkTcpClientPortNrRequired(Object[] detail)
    {
    	this((AContext[])null, detail, (byte[]) null);
    }

    public ActiveLinkTcpClientPortNrRequired(Object[] detail, byte[] data)
    {
    	this((AContext[])null, detail, data);
    }

    public ActiveLinkTcpClientPortNrRequired(AContext[] context)
    {
    	this(context, (Object[])null, (byte[]) null);
    }

    public ActiveLinkTcpClientPortNrRequired(AContext[] context, byte[] data)
    {
    	this(context, (Object[])null, data);
    }

    public ActiveLinkTcpClientPortNrRequired(byte[] data)
    {
    	this((AContext[])null, (Object[])null, data);
    }
}
