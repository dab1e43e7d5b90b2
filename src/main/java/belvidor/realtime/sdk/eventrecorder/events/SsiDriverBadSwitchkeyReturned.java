/*
 * Defines a warning event under the categories Warning and LegacyEventLogEvent. The three-argument
 * constructor is the only one that calls the superclass. The other seven forward to it with null
 * in the slots they omit. The static fields fix the ids, the interface name and a parameter-source
 * array made of MessageContext.class followed by 0.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * SSI DRIVER BAD SWITCHKEY RETURNED (WARNING, LEGACY EVENT LOG EVENT)
 */
public class SsiDriverBadSwitchkeyReturned extends AEventRecord
{
	/**
	 * The trailing 0 autoboxes to an Integer, so this array holds a Class and an Integer.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
		MessageContext.class, 0 };
    
    /**
     * Negative as an int (-2147477144), and one below the id of SsiDriverBadEchoDataReturned.
     */
    public static final int EVENT_ID = 0x80001968;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Both closing arrays are null and are passed to the superclass unchanged.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SsiDriverBadSwitchkeyReturned()
    {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public SsiDriverBadSwitchkeyReturned(AContext[] context, 
                                           Object[] detail, byte[] associatedData)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
		new ACategory[] { Warning.getInstance(), 
			LegacyEventLogEvent.getInstance()}, 
			context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, 
            associatedData);
    }
    
    /**
     * Calling with two bare nulls is ambiguous among the two-argument constructors, so at least
     * one argument needs a cast.
     */
    public SsiDriverBadSwitchkeyReturned(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[]) null);
    }
    
    public SsiDriverBadSwitchkeyReturned(Object[] detail)
    {
        this((AContext[]) null, detail, (byte[]) null);
    }
    
    public SsiDriverBadSwitchkeyReturned(Object[] detail, byte[] associatedData)
    {
        this((AContext[]) null, detail, associatedData);
    }
    
    public SsiDriverBadSwitchkeyReturned(AContext[] context)
    {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    public SsiDriverBadSwitchkeyReturned(AContext[] context, byte[] associatedData)
    {
        this(context, (Object[]) null, associatedData);
    }
    
    public SsiDriverBadSwitchkeyReturned(byte[] associatedData)
    {
        // Leaves context and detail null and keeps only the byte data.
        this((AContext[]) null, (Object[]) null, associatedData);
    }
	
}
