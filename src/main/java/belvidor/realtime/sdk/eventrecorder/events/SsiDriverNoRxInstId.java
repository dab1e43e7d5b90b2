/*
 * Defines a warning event under the categories Warning and LegacyEventLogEvent, with a single
 * parameter source, MessageContext.class. Every constructor apart from the three-argument one
 * fills its missing arguments with null and forwards to that one. The three-argument constructor
 * passes the static ids, the interface name and the caller's values to the superclass. No instance
 * fields are declared here.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * SSI DRIVER NO RX INST ID (WARNING, LEGACY EVENT LOG EVENT)
 */
public class SsiDriverNoRxInstId extends AEventRecord
{
	/**
	 * Unlike the bad-echo and bad-switchkey events, this array has only the Class entry and no
	 * trailing 0.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
		MessageContext.class };
    
    /**
     * Negative as an int (-2147477145). It is the fourth of seven consecutive ids from 0x80001964
     * to 0x8000196a used by the SsiDriver events.
     */
    public static final int EVENT_ID = 0x80001967;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * The casts show which slot each null fills. Since only one constructor takes three arguments,
     * the call would reach it even without them.
     */
    public SsiDriverNoRxInstId()
    {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public SsiDriverNoRxInstId(AContext[] context, 
                                           Object[] detail, byte[] associatedData)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
		new ACategory[] { Warning.getInstance(), 
			LegacyEventLogEvent.getInstance()}, 
			context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, 
            associatedData);
    }
    
    public SsiDriverNoRxInstId(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[]) null);
    }
    
    public SsiDriverNoRxInstId(Object[] detail)
    {
        this((AContext[]) null, detail, (byte[]) null);
    }
    
    public SsiDriverNoRxInstId(Object[] detail, byte[] associatedData)
    {
        this((AContext[]) null, detail, associatedData);
    }
    
    public SsiDriverNoRxInstId(AContext[] context)
    {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    public SsiDriverNoRxInstId(AContext[] context, byte[] associatedData)
    {
        this(context, (Object[]) null, associatedData);
    }
    
    public SsiDriverNoRxInstId(byte[] associatedData)
    {
        // Only the byte data is kept; context and detail become null.
        this((AContext[]) null, (Object[]) null, associatedData);
    }
	
}
