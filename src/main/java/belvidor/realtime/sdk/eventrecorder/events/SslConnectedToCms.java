/*
 * Defines an informational event under four categories: Informational, OperationalIssue, Connected
 * and LegacyEventLogEvent. Unlike the other events shown, it declares no parameter sources at all.
 * Seven constructors fill their missing arguments with null and forward to the three-argument
 * constructor. Only that constructor calls the superclass, with the static ids, the interface name
 * and the caller's context, detail and data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**
 * SSL CONNECTED TO CMS (INFORMATIONAL, OPERATIONAL ISSUE, CONNECTED, LEGACY EVENT LOG EVENT)
 */
public class SslConnectedToCms extends AEventRecord
{
	/**
	 * Null rather than an empty array, so the superclass receives null here whatever detail a
	 * caller passes.
	 */
	private static final Object[] PARAM_SOURCES = null;
    
    /**
     * The only positive id among the events shown (1073743228), since 0x4000057c is below
     * 0x7fffffff.
     */
    public static final int EVENT_ID = 0x4000057c;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SslConnectedToCms()
    {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public SslConnectedToCms(AContext[] context, 
                                           Object[] detail, byte[] associatedData)
    {
        // The four categories are listed in a fixed order, and a new array is built on every
        // construction.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
		new ACategory[] { Informational.getInstance(), 
			OperationalIssue.getInstance(), Connected.getInstance(), 
			LegacyEventLogEvent.getInstance()}, 
			context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, 
            associatedData);
    }
    
    public SslConnectedToCms(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[]) null);
    }
    
    public SslConnectedToCms(Object[] detail)
    {
        this((AContext[]) null, detail, (byte[]) null);
    }
    
    public SslConnectedToCms(Object[] detail, byte[] associatedData)
    {
        this((AContext[]) null, detail, associatedData);
    }
    
    /**
     * An AContext[] argument binds here, not to the Object[] overload, because it is the more
     * specific type.
     */
    public SslConnectedToCms(AContext[] context)
    {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    public SslConnectedToCms(AContext[] context, byte[] associatedData)
    {
        this(context, (Object[]) null, associatedData);
    }
    
    public SslConnectedToCms(byte[] associatedData)
    {
        // Only the byte data is passed on; context and detail stay null.
        this((AContext[]) null, (Object[]) null, associatedData);
    }
	
}
