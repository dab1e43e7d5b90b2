/*
 * Declares an error-level event record for an incoming link dropped at startup, with two context
 * parameter sources. It closes ActiveLinkIncomingDisconnectedComms, which closes this event in
 * return. Because each reads the other's SUPPORT_ID, the two classes initialise each other.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Disconnected;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class ActiveLinkIncomingDisconnectedStartup 
       extends AEventRecord
{
    private static final Object[] PARAM_SOURCES = new Object[] { ActiveLinkContext.class, ApplicationContext.class };
    /**
     * This value equals the only entry of ActiveLinkIncomingDisconnectedComms.CLOSES and the
     * second entry of ActiveLinkIncomingConnected.CLOSES, so all three must agree.
     */
    public static final int EVENT_ID = 0xc00001cd;
    /**
     * Keep this above CLOSES_SUPPORT_IDS. When Comms initialisation pulls this class in first,
     * Comms reads this field back during the cycle, and it would get 0 if the field had not been
     * set yet.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = new int[]{ 0xc00001cc /*ActiveLinkIncomingDisconnectedComms*/ };
    /**
     * Has one entry, matching the single literal in CLOSES at the same index.
     */
    private static final int[] CLOSES_SUPPORT_IDS = new int[]{ ActiveLinkIncomingDisconnectedComms.SUPPORT_ID };
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    public ActiveLinkIncomingDisconnectedStartup()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkIncomingDisconnectedStartup(AContext[] context, Object[] detail, byte[] data)
    {
        // The literal repeats EVENT_ID. Error is fully qualified because java.lang.Error is
        // implicitly in scope.
        super(0xc00001cd,
        "RealtimeSDK",
        SUPPORT_ID,
        new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), Disconnected.getInstance()},
        context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data); 
    }
    
    public ActiveLinkIncomingDisconnectedStartup(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[])null);
    }
    
    public ActiveLinkIncomingDisconnectedStartup(Object[] detail)
    {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public ActiveLinkIncomingDisconnectedStartup(Object[] detail, byte[] data)
    {
        this((AContext[])null, detail, data);
    }
    
    public ActiveLinkIncomingDisconnectedStartup(AContext[] context)
    {
        this(context, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkIncomingDisconnectedStartup(AContext[] context, byte[] data)
    {
        this(context, (Object[])null, data);
    }
    
    public ActiveLinkIncomingDisconnectedStartup(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }
}
