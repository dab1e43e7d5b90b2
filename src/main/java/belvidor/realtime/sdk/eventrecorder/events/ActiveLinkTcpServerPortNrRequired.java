/*
 * Mirrors ActiveLinkTcpClientPortNrRequired field for field and differs only in EVENT_ID and the
 * SUPPORT_ID derived from it. Each constructor forwards to the three-argument one, which passes
 * the fixed values with the caller's context, detail and data to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class ActiveLinkTcpServerPortNrRequired extends AEventRecord
{	
		private static final Object[] PARAM_SOURCES = new Object[] {belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext.class,
															  		belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext.class
														  		  };

	/**
	 * 0xC00001C7 sits directly after ActiveLinkTcpClientPortNrRequired's 0xC00001C6; EVENT_ID is a
	 * compile-time constant, so other classes that read it copy the value in when they are
	 * compiled.
	 */
	public static final int EVENT_ID				= 0xC00001C7;
	/**
	 * Computed by a method call, so unlike EVENT_ID it is not a compile-time constant and is
	 * assigned only when this class is initialized.
	 */
	public static final int SUPPORT_ID 				= AEventRecord.getLowWord(EVENT_ID);
    /**
     * Null, so this event passes no closing lists to the superclass.
     */
    private static final int[] CLOSES               = null;
	private static final int[] CLOSES_SUPPORT_IDS   = null;
	private static final String SUPPORT_INTERFACE   = "RealtimeSDK";

    public ActiveLinkTcpServerPortNrRequired()
    {
    	this((AContext[])null, (Object[])null, (byte[]) null);
    }

    public ActiveLinkTcpServerPortNrRequired(AContext[] context, Object[] detail, byte[] data)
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
    
    public ActiveLinkTcpServerPortNrRequired(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }

    public ActiveLinkTcpServerPortNrRequired(Object[] detail)
    {
    	this((AContext[])null, detail, (byte[]) null);
    }

    public ActiveLinkTcpServerPortNrRequired(Object[] detail, byte[] data)
    {
    	this((AContext[])null, detail, data);
    }

    public ActiveLinkTcpServerPortNrRequired(AContext[] context)
    {
    	this(context, (Object[])null, (byte[]) null);
    }

    public ActiveLinkTcpServerPortNrRequired(AContext[] context, byte[] data)
    {
    	this(context, (Object[])null, data);
    }

    public ActiveLinkTcpServerPortNrRequired(byte[] data)
    {
    	this((AContext[])null, (Object[])null, data);
    }
}
