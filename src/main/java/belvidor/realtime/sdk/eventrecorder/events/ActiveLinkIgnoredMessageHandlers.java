/*
 * Declares an informational event record with a single Integer parameter source and only the
 * Informational and OperationalIssue categories. All eight constructors reach the three-argument
 * one, which is the only caller of the superclass constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class ActiveLinkIgnoredMessageHandlers 
       extends AEventRecord
{
    /**
     * The single entry is the autoboxed Integer 0 rather than a context class.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0 };
    public static final int EVENT_ID = 0x400001d7;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    public ActiveLinkIgnoredMessageHandlers()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkIgnoredMessageHandlers(AContext[] context, Object[] detail, byte[] data)
    {
        // Only two categories are passed here, unlike the three-entry arrays of the neighbouring
        // records. A new array is built for each instance.
        super(0x400001d7,
        "RealtimeSDK",
        SUPPORT_ID,
        new ACategory[]{Informational.getInstance(), OperationalIssue.getInstance()},
        context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data); 
    }
    
    public ActiveLinkIgnoredMessageHandlers(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[])null);
    }
    
    /**
     * An argument typed AContext[] resolves to the context constructor instead. A literal null
     * also needs a cast, because the AContext[] and byte[] overloads would both apply.
     */
    public ActiveLinkIgnoredMessageHandlers(Object[] detail)
    {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public ActiveLinkIgnoredMessageHandlers(Object[] detail, byte[] data)
    {
        this((AContext[])null, detail, data);
    }
    
    public ActiveLinkIgnoredMessageHandlers(AContext[] context)
    {
        this(context, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkIgnoredMessageHandlers(AContext[] context, byte[] data)
    {
        this(context, (Object[])null, data);
    }
    
    public ActiveLinkIgnoredMessageHandlers(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }
}
