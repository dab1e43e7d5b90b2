/*
 * Declares an informational event record with two context parameter sources and the Informational
 * and OperationalIssue categories. Its ID does not appear in ActiveLinkIncomingConnected.CLOSES
 * and it lists nothing to close itself, so neither closes table links it to another record. Every
 * constructor funnels into the three-argument one.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class ActiveLinkIncomingDisconnectedCommsWrongEndpoint 
       extends AEventRecord
{
    private static final Object[] PARAM_SOURCES = new Object[] { ActiveLinkContext.class, ApplicationContext.class };
    /**
     * 0x400001d4 is distinct from the 0xc00001cc and 0xc00001cd entries that
     * ActiveLinkIncomingConnected lists, so adding this event there would need both the literal
     * and its SUPPORT_ID.
     */
    public static final int EVENT_ID = 0x400001d4;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    /**
     * Both closes tables are null, and they are passed to the superclass as a pair.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    public ActiveLinkIncomingDisconnectedCommsWrongEndpoint()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkIncomingDisconnectedCommsWrongEndpoint(AContext[] context, Object[] detail, byte[] data)
    {
        // The literal repeats EVENT_ID. A new two-element category array is built for each
        // instance.
        super(0x400001d4,
        "RealtimeSDK",
        SUPPORT_ID,
        new ACategory[]{Informational.getInstance(), OperationalIssue.getInstance()},
        context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data); 
    }
    
    public ActiveLinkIncomingDisconnectedCommsWrongEndpoint(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[])null);
    }
    
    public ActiveLinkIncomingDisconnectedCommsWrongEndpoint(Object[] detail)
    {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public ActiveLinkIncomingDisconnectedCommsWrongEndpoint(Object[] detail, byte[] data)
    {
        this((AContext[])null, detail, data);
    }
    
    /**
     * An AContext[] argument picks this constructor over the Object[] detail overload, because
     * array covariance makes it the more specific match. A literal null must be cast.
     */
    public ActiveLinkIncomingDisconnectedCommsWrongEndpoint(AContext[] context)
    {
        this(context, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkIncomingDisconnectedCommsWrongEndpoint(AContext[] context, byte[] data)
    {
        this(context, (Object[])null, data);
    }
    
    public ActiveLinkIncomingDisconnectedCommsWrongEndpoint(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }
}
