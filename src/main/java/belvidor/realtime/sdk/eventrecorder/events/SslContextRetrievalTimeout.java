/*
 * Defines a warning event under the categories Warning and OperationalIssue. Unlike the SsiDriver
 * events, it has no LegacyEventLogEvent category. Its one parameter source is SapContext.class.
 * Every constructor other than the three-argument form forwards to it with null in the omitted
 * slots, and that form alone calls the superclass with the static ids, the interface name and the
 * caller's values.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

/**
 * SSL CONTEXT RETRIEVAL TIMEOUT (WARNING, OPERATIONAL ISSUE)
 */
public class SslContextRetrievalTimeout extends AEventRecord
{
	/**
	 * Holds the Class literal SapContext.class, handed to the superclass beside detail.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
		SapContext.class };
    
    /**
     * Negative as an int (-2147483229), because 0x800001a3 sets the sign bit.
     */
    public static final int EVENT_ID = 0x800001a3;
    /**
     * Evaluated once when the class is initialised, by a call on the superclass's static method.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SslContextRetrievalTimeout()
    {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public SslContextRetrievalTimeout(AContext[] context, 
                                           Object[] detail, byte[] associatedData)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
		new ACategory[] { Warning.getInstance(), 
			OperationalIssue.getInstance()}, 
			context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, 
            associatedData);
    }
    
    /**
     * Two bare nulls here are ambiguous with the other two-argument overloads, so one of them must
     * be cast.
     */
    public SslContextRetrievalTimeout(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[]) null);
    }
    
    public SslContextRetrievalTimeout(Object[] detail)
    {
        this((AContext[]) null, detail, (byte[]) null);
    }
    
    public SslContextRetrievalTimeout(Object[] detail, byte[] associatedData)
    {
        this((AContext[]) null, detail, associatedData);
    }
    
    public SslContextRetrievalTimeout(AContext[] context)
    {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    public SslContextRetrievalTimeout(AContext[] context, byte[] associatedData)
    {
        this(context, (Object[]) null, associatedData);
    }
    
    public SslContextRetrievalTimeout(byte[] associatedData)
    {
        // Only the byte data is kept; context and detail are passed as null.
        this((AContext[]) null, (Object[]) null, associatedData);
    }
	
}
