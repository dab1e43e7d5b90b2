/*
 * Defines one event record type whose ID, categories and parameter sources are fixed in static
 * fields and passed to AEventRecord. The seven shorter constructors only fill missing arguments
 * with typed nulls. Each then reaches the three-argument constructor, which is the single place
 * that calls super.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

public class AbstractClassDefaultMethodImplementationCalled 
       extends AEventRecord
{
    /**
     * Holds the autoboxed Integers 0, 1 and 2 rather than context classes. The same array is
     * passed to the superclass for every instance.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, 1, 2 };
    public static final int EVENT_ID = 0xc0000011;
    /**
     * Set during class initialisation by the inherited getLowWord helper. It is therefore not a
     * compile-time constant, and another class that reads it forces this class to initialise
     * first.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    public AbstractClassDefaultMethodImplementationCalled()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }
    
    public AbstractClassDefaultMethodImplementationCalled(AContext[] context, Object[] detail, byte[] data)
    {
        // The literal repeats EVENT_ID, so both must change together. Error is fully qualified
        // because java.lang.Error would otherwise be the type in scope.
        super(0xc0000011,
        "RealtimeSDK",
        SUPPORT_ID,
        new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SoftwareError.getInstance(), LegacyEventLogEvent.getInstance()},
        context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data); 
    }
    
    public AbstractClassDefaultMethodImplementationCalled(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[])null);
    }
    
    public AbstractClassDefaultMethodImplementationCalled(Object[] detail)
    {
        this((AContext[])null, detail, (byte[])null);
    }
    
    public AbstractClassDefaultMethodImplementationCalled(Object[] detail, byte[] data)
    {
        this((AContext[])null, detail, data);
    }
    
    public AbstractClassDefaultMethodImplementationCalled(AContext[] context)
    {
        this(context, (Object[])null, (byte[])null);
    }
    
    public AbstractClassDefaultMethodImplementationCalled(AContext[] context, byte[] data)
    {
        this(context, (Object[])null, data);
    }
    
    public AbstractClassDefaultMethodImplementationCalled(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }
}
