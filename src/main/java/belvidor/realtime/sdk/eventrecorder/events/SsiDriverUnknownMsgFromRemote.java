/*
 * Defines a warning event under the categories Warning and LegacyEventLogEvent, with
 * MessageContext.class as its only parameter source. The three-argument constructor is the single
 * path to the superclass. The other seven fill the arguments they omit with null and delegate to
 * it. The ids, the interface name and the closing arrays are static, so every instance shares
 * them.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * SSI DRIVER UNKNOWN MSG FROM REMOTE (WARNING, LEGACY EVENT LOG EVENT)
 */
public class SsiDriverUnknownMsgFromRemote extends AEventRecord
{
	/**
	 * Holds one Class entry, passed to the superclass next to whatever detail array the caller
	 * supplies.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
		MessageContext.class };
    
    /**
     * Negative as an int (-2147477146), two below the id of SsiDriverNoRxInstId.
     */
    public static final int EVENT_ID = 0x80001966;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    /**
     * The same interface name is passed to the superclass by every event class shown.
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SsiDriverUnknownMsgFromRemote()
    {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public SsiDriverUnknownMsgFromRemote(AContext[] context, 
                                           Object[] detail, byte[] associatedData)
    {
        // A new category array is allocated on each construction, so instances do not share one
        // array object.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
		new ACategory[] { Warning.getInstance(), 
			LegacyEventLogEvent.getInstance()}, 
			context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, 
            associatedData);
    }
    
    public SsiDriverUnknownMsgFromRemote(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[]) null);
    }
    
    public SsiDriverUnknownMsgFromRemote(Object[] detail)
    {
        this((AContext[]) null, detail, (byte[]) null);
    }
    
    public SsiDriverUnknownMsgFromRemote(Object[] detail, byte[] associatedData)
    {
        this((AContext[]) null, detail, associatedData);
    }
    
    public SsiDriverUnknownMsgFromRemote(AContext[] context)
    {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    public SsiDriverUnknownMsgFromRemote(AContext[] context, byte[] associatedData)
    {
        // Two bare nulls here would be ambiguous against the other two-argument constructors, so
        // callers must cast.
        this(context, (Object[]) null, associatedData);
    }
    
    public SsiDriverUnknownMsgFromRemote(byte[] associatedData)
    {
        this((AContext[]) null, (Object[]) null, associatedData);
    }
	
}
