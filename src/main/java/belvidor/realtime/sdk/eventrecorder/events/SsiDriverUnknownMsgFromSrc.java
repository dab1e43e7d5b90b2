/*
 * Defines a warning event under the categories Warning and LegacyEventLogEvent, with
 * MessageContext.class as its only parameter source. All calls to the superclass go through the
 * three-argument constructor. The remaining seven supply null for whichever of context, detail and
 * associated data they leave out. The class has no instance fields or methods of its own beyond
 * these constructors.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * SSI DRIVER UNKNOWN MSG FROM SRC (WARNING, LEGACY EVENT LOG EVENT)
 */
public class SsiDriverUnknownMsgFromSrc extends AEventRecord
{
	/**
	 * A single Class entry, the same shape as in the remote and sink variants.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
		MessageContext.class };
    
    /**
     * The lowest SsiDriver id, 0x80001964; as an int it is negative (-2147477148).
     */
    public static final int EVENT_ID = 0x80001964;
    /**
     * Not a compile-time constant because it comes from a method call, so a switch cannot use it
     * as a case label.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SsiDriverUnknownMsgFromSrc()
    {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public SsiDriverUnknownMsgFromSrc(AContext[] context, 
                                           Object[] detail, byte[] associatedData)
    {
        // Warning is listed before LegacyEventLogEvent, and the categories are fetched through
        // getInstance on each construction.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
		new ACategory[] { Warning.getInstance(), 
			LegacyEventLogEvent.getInstance()}, 
			context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, 
            associatedData);
    }
    
    public SsiDriverUnknownMsgFromSrc(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[]) null);
    }
    
    public SsiDriverUnknownMsgFromSrc(Object[] detail)
    {
        this((AContext[]) null, detail, (byte[]) null);
    }
    
    public SsiDriverUnknownMsgFromSrc(Object[] detail, byte[] associatedData)
    {
        this((AContext[]) null, detail, associatedData);
    }
    
    public SsiDriverUnknownMsgFromSrc(AContext[] context)
    {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    public SsiDriverUnknownMsgFromSrc(AContext[] context, byte[] associatedData)
    {
        this(context, (Object[]) null, associatedData);
    }
    
    public SsiDriverUnknownMsgFromSrc(byte[] associatedData)
    {
        // Leaves context and detail null and passes only the byte data onward.
        this((AContext[]) null, (Object[]) null, associatedData);
    }
	
}
