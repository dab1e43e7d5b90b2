/*
 * Declares a warning-level event record with one SapContext parameter source and the Warning,
 * OperationalIssue and LegacyEventLogEvent categories. It lists no other events to close, and the
 * only call to super is in the three-argument constructor, which every other constructor reaches
 * through this(...).
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class ActiveLinkEchoTestPartnerDisconnecting 
       extends AEventRecord
{
    /**
     * Has one entry, so the superclass gets a parameter-source array of length one for every
     * instance of this type.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { SapContext.class };
    public static final int EVENT_ID = 0x800001d6;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    public ActiveLinkEchoTestPartnerDisconnecting()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkEchoTestPartnerDisconnecting(AContext[] context, Object[] detail, byte[] data)
    {
        // The literal repeats EVENT_ID and the string repeats SUPPORT_INTERFACE, so a change to
        // either constant must also be made here.
        super(0x800001d6,
        "RealtimeSDK",
        SUPPORT_ID,
        new ACategory[]{Warning.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()},
        context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data); 
    }
    
    public ActiveLinkEchoTestPartnerDisconnecting(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[])null);
    }
    
    public ActiveLinkEchoTestPartnerDisconnecting(Object[] detail)
    {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public ActiveLinkEchoTestPartnerDisconnecting(Object[] detail, byte[] data)
    {
        this((AContext[])null, detail, data);
    }
    
    /**
     * Because AContext[] is a subtype of Object[], an AContext[] argument chooses this overload
     * over the detail one. A bare null argument is ambiguous with the byte[] overload unless it is
     * cast.
     */
    public ActiveLinkEchoTestPartnerDisconnecting(AContext[] context)
    {
        this(context, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkEchoTestPartnerDisconnecting(AContext[] context, byte[] data)
    {
        this(context, (Object[])null, data);
    }
    
    public ActiveLinkEchoTestPartnerDisconnecting(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }
}
