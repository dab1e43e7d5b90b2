/*
 * Declares an event record with three context classes as parameter sources and the Error,
 * ConfigurationError and LegacyEventLogEvent categories. Every constructor ends in the
 * three-argument one, which hands the static tables and the caller's arrays to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class ActiveLinkCouldNotStart 
       extends AEventRecord
{
    /**
     * The class literals are passed in this order, so reordering them changes which position each
     * context type holds in the array the superclass receives.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { ActiveLinkContext.class, ApplicationContext.class, ExceptionContext.class };
    public static final int EVENT_ID = 0xc00001ce;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    /**
     * Null here and in CLOSES_SUPPORT_IDS means this record lists no event IDs. The two are always
     * passed to the superclass together.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    public ActiveLinkCouldNotStart()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkCouldNotStart(AContext[] context, Object[] detail, byte[] data)
    {
        // A fresh ACategory array is built on every construction, while PARAM_SOURCES, CLOSES and
        // CLOSES_SUPPORT_IDS are the shared static arrays.
        super(0xc00001ce,
        "RealtimeSDK",
        SUPPORT_ID,
        new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance()},
        context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data); 
    }
    
    public ActiveLinkCouldNotStart(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[])null);
    }
    
    /**
     * A caller holding an AContext[] variable reaches the context constructor instead, since
     * AContext[] is a more specific Object[]. A bare null here needs a cast, because it is
     * ambiguous between the AContext[] and byte[] overloads.
     */
    public ActiveLinkCouldNotStart(Object[] detail)
    {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public ActiveLinkCouldNotStart(Object[] detail, byte[] data)
    {
        this((AContext[])null, detail, data);
    }
    
    public ActiveLinkCouldNotStart(AContext[] context)
    {
        this(context, (Object[])null, (byte[])null);
    }
    
    public ActiveLinkCouldNotStart(AContext[] context, byte[] data)
    {
        this(context, (Object[])null, data);
    }
    
    public ActiveLinkCouldNotStart(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }
}
