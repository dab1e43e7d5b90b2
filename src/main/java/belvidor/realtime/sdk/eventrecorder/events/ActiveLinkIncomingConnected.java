/*
 * Declares an event record for an incoming link connection, with two context parameter sources and
 * three categories. It lists the two incoming-disconnect events in its closes tables. Reading
 * those classes' SUPPORT_ID values during static initialisation makes the JVM initialise both
 * classes before this one finishes.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class ActiveLinkIncomingConnected 
       extends AEventRecord
{
    private static final Object[] PARAM_SOURCES = new Object[] { ActiveLinkContext.class, ApplicationContext.class };
    public static final int EVENT_ID = 0x400001cb;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    /**
     * 0xc00001cc and 0xc00001cd are the EVENT_ID values of ActiveLinkIncomingDisconnectedComms and
     * ActiveLinkIncomingDisconnectedStartup. They are written as literals, so those constants and
     * these entries must be kept equal by hand.
     */
    private static final int[] CLOSES = new int[]{ 0xc00001cc /*ActiveLinkIncomingDisconnectedComms*/, 0xc00001cd /*ActiveLinkIncomingDisconnectedStartup*/ };
    /**
     * Parallel to CLOSES: index 0 belongs to the Comms event and index 1 to the Startup event, so
     * both arrays must keep the same order and length.
     */
    private static final int[] CLOSES_SUPPORT_IDS = new int[]{ ActiveLinkIncomingDisconnectedComms.SUPPORT_ID , ActiveLinkIncomingDisconnectedStartup.SUPPORT_ID };
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    public ActiveLinkIncomingConnected()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkIncomingConnected(AContext[] context, Object[] detail, byte[] data)
    {
        // Connected is the third category, and the literal repeats EVENT_ID.
        super(0x400001cb,
        "RealtimeSDK",
        SUPPORT_ID,
        new ACategory[]{Informational.getInstance(), OperationalIssue.getInstance(), Connected.getInstance()},
        context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data); 
    }
    
    public ActiveLinkIncomingConnected(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[])null);
    }
    
    public ActiveLinkIncomingConnected(Object[] detail)
    {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public ActiveLinkIncomingConnected(Object[] detail, byte[] data)
    {
        this((AContext[])null, detail, data);
    }
    
    public ActiveLinkIncomingConnected(AContext[] context)
    {
        this(context, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkIncomingConnected(AContext[] context, byte[] data)
    {
        this(context, (Object[])null, data);
    }
    
    public ActiveLinkIncomingConnected(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }
}
