/*
 * Declares an error-level event record for an incoming link dropped by communications, with three
 * context parameter sources. It closes ActiveLinkIncomingDisconnectedStartup, which in turn closes
 * this event. That mutual reference ties the static initialisation of the two classes together.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Disconnected;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class ActiveLinkIncomingDisconnectedComms 
       extends AEventRecord
{
    private static final Object[] PARAM_SOURCES = new Object[] { ActiveLinkContext.class, ApplicationContext.class, ExceptionContext.class };
    /**
     * This value equals the first entry of ActiveLinkIncomingConnected.CLOSES and the only entry
     * of ActiveLinkIncomingDisconnectedStartup.CLOSES.
     */
    public static final int EVENT_ID = 0xc00001cc;
    /**
     * Must stay declared before CLOSES_SUPPORT_IDS. If Startup is first initialised from here, it
     * reads this field back while this class is still initialising, and it would see 0 if the
     * field were not yet assigned.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = new int[]{ 0xc00001cd /*ActiveLinkIncomingDisconnectedStartup*/ };
    /**
     * Reading ActiveLinkIncomingDisconnectedStartup.SUPPORT_ID initialises that class if needed.
     * The cycle back to this class is resolved by the JVM's recursive-initialisation rule for the
     * same thread.
     */
    private static final int[] CLOSES_SUPPORT_IDS = new int[]{ ActiveLinkIncomingDisconnectedStartup.SUPPORT_ID };
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    public ActiveLinkIncomingDisconnectedComms()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkIncomingDisconnectedComms(AContext[] context, Object[] detail, byte[] data)
    {
        // Error is fully qualified to avoid java.lang.Error. The categories pair Error with
        // Disconnected, and the literal repeats EVENT_ID.
        super(0xc00001cc,
        "RealtimeSDK",
        SUPPORT_ID,
        new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), Disconnected.getInstance()},
        context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data); 
    }
    
    public ActiveLinkIncomingDisconnectedComms(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[])null);
    }
    
    public ActiveLinkIncomingDisconnectedComms(Object[] detail)
    {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public ActiveLinkIncomingDisconnectedComms(Object[] detail, byte[] data)
    {
        this((AContext[])null, detail, data);
    }
    
    public ActiveLinkIncomingDisconnectedComms(AContext[] context)
    {
        this(context, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkIncomingDisconnectedComms(AContext[] context, byte[] data)
    {
        this(context, (Object[])null, data);
    }
    
    public ActiveLinkIncomingDisconnectedComms(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }
}
