/*
 * Declares an informational event record with two context parameter sources and the Informational
 * and OperationalIssue categories. It lists no events to close. All eight constructors end in the
 * three-argument one, whose single super call receives the static tables together with whatever
 * context, detail and data the caller supplied or null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class ActiveLinkIncomingTooManyEndpointsConnected 
       extends AEventRecord
{
    /**
     * Uses the same two context classes, in the same order, as ActiveLinkIncomingConnected and
     * ActiveLinkIncomingDisconnectedStartup.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { ActiveLinkContext.class, ApplicationContext.class };
    public static final int EVENT_ID = 0x400001d3;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    /**
     * Null rather than an empty array, paired with a null CLOSES_SUPPORT_IDS.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    public ActiveLinkIncomingTooManyEndpointsConnected()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkIncomingTooManyEndpointsConnected(AContext[] context, Object[] detail, byte[] data)
    {
        // The literal repeats EVENT_ID, so the two must be edited together.
        super(0x400001d3,
        "RealtimeSDK",
        SUPPORT_ID,
        new ACategory[]{Informational.getInstance(), OperationalIssue.getInstance()},
        context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data); 
    }
    
    public ActiveLinkIncomingTooManyEndpointsConnected(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[])null);
    }
    
    public ActiveLinkIncomingTooManyEndpointsConnected(Object[] detail)
    {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public ActiveLinkIncomingTooManyEndpointsConnected(Object[] detail, byte[] data)
    {
        this((AContext[])null, detail, data);
    }
    
    /**
     * An AContext[] argument resolves here rather than to the Object[] detail overload. A bare
     * null is ambiguous against the byte[] overload and needs a cast.
     */
    public ActiveLinkIncomingTooManyEndpointsConnected(AContext[] context)
    {
        this(context, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkIncomingTooManyEndpointsConnected(AContext[] context, byte[] data)
    {
        this(context, (Object[])null, data);
    }
    
    public ActiveLinkIncomingTooManyEndpointsConnected(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }
}
