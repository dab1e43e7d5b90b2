/*
 * Defines a warning event under the categories Warning and LegacyEventLogEvent. Seven of the eight
 * constructors only supply null for the arguments they leave out and forward to the three-argument
 * form. That form alone calls the superclass, with the class's static ids, its interface name and
 * a two-entry parameter-source array. Nothing is kept per instance beyond what is handed to the
 * superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * SSI DRIVER BAD ECHO DATA RETURNED (WARNING, LEGACY EVENT LOG EVENT)
 */
public class SsiDriverBadEchoDataReturned extends AEventRecord
{
	/**
	 * Mixes the Class literal MessageContext.class with the int 0, which autoboxes to an Integer,
	 * so the array holds two different element types.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
		MessageContext.class, 0 };
    
    /**
     * Negative as an int (-2147477143), and one above the id of SsiDriverBadSwitchkeyReturned.
     */
    public static final int EVENT_ID = 0x80001969;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SsiDriverBadEchoDataReturned()
    {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public SsiDriverBadEchoDataReturned(AContext[] context, 
                                           Object[] detail, byte[] associatedData)
    {
        // Warning comes first in the category array, ahead of LegacyEventLogEvent.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
		new ACategory[] { Warning.getInstance(), 
			LegacyEventLogEvent.getInstance()}, 
			context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, 
            associatedData);
    }
    
    public SsiDriverBadEchoDataReturned(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[]) null);
    }
    
    public SsiDriverBadEchoDataReturned(Object[] detail)
    {
        this((AContext[]) null, detail, (byte[]) null);
    }
    
    public SsiDriverBadEchoDataReturned(Object[] detail, byte[] associatedData)
    {
        this((AContext[]) null, detail, associatedData);
    }
    
    /**
     * Passing an AContext[] alone selects this overload rather than the Object[] one, because
     * AContext[] is the more specific array type.
     */
    public SsiDriverBadEchoDataReturned(AContext[] context)
    {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    public SsiDriverBadEchoDataReturned(AContext[] context, byte[] associatedData)
    {
        this(context, (Object[]) null, associatedData);
    }
    
    public SsiDriverBadEchoDataReturned(byte[] associatedData)
    {
        this((AContext[]) null, (Object[]) null, associatedData);
    }
	
}
