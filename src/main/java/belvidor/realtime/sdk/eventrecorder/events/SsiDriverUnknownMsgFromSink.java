/*
 * Defines a warning event under the categories Warning and LegacyEventLogEvent, with
 * MessageContext.class as its single parameter source. Seven constructors differ only in which of
 * context, detail and associated data they take. Each one replaces the missing arguments with null
 * and calls the three-argument constructor. That constructor adds the static ids, the interface
 * name and the categories, then calls the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * SSI DRIVER UNKNOWN MSG FROM SINK (WARNING, LEGACY EVENT LOG EVENT)
 */
public class SsiDriverUnknownMsgFromSink extends AEventRecord
{
	/**
	 * Contains only the Class literal and no integer entry.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
		MessageContext.class };
    
    /**
     * Negative as an int (-2147477147), one above the id of SsiDriverUnknownMsgFromSrc.
     */
    public static final int EVENT_ID = 0x80001965;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Null closing arrays go to the superclass as they are; this event lists nothing in them.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SsiDriverUnknownMsgFromSink()
    {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public SsiDriverUnknownMsgFromSink(AContext[] context, 
                                           Object[] detail, byte[] associatedData)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
		new ACategory[] { Warning.getInstance(), 
			LegacyEventLogEvent.getInstance()}, 
			context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, 
            associatedData);
    }
    
    public SsiDriverUnknownMsgFromSink(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[]) null);
    }
    
    public SsiDriverUnknownMsgFromSink(Object[] detail)
    {
        // Context and associated data default to null when only detail is given.
        this((AContext[]) null, detail, (byte[]) null);
    }
    
    public SsiDriverUnknownMsgFromSink(Object[] detail, byte[] associatedData)
    {
        this((AContext[]) null, detail, associatedData);
    }
    
    public SsiDriverUnknownMsgFromSink(AContext[] context)
    {
        // Choosing among the one-argument overloads depends on the argument's static type: an
        // AContext[] binds here, a plain Object[] binds to the detail overload.
        this(context, (Object[]) null, (byte[]) null);
    }
    
    public SsiDriverUnknownMsgFromSink(AContext[] context, byte[] associatedData)
    {
        this(context, (Object[]) null, associatedData);
    }
    
    public SsiDriverUnknownMsgFromSink(byte[] associatedData)
    {
        this((AContext[]) null, (Object[]) null, associatedData);
    }
	
}
