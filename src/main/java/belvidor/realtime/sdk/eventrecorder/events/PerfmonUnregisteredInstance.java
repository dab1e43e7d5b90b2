/*
 * Defines one fixed kind of event record that passes a constant identity, the support interface
 * "RealtimeSDK", the categories Warning and LegacyEventLogEvent, and a parameter-source list to
 * AEventRecord. Every constructor leads to the three-argument one, and only that one calls the
 * base constructor. Any argument the caller leaves out reaches it as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * Instances differ only in the contexts, details and data supplied. Every other value handed to
 * the base class is a static constant shared by all instances.
 */
public class PerfmonUnregisteredInstance extends AEventRecord
{
    /**
     * Holds the single entry 0, autoboxed to Integer. It is passed unchanged to the base
     * constructor.
     */
    private static final Object[] PARAM_SOURCES = { 0 };

    public static final int EVENT_ID = 0x80000457;
    /**
     * Computed once, at class initialization, from EVENT_ID through the inherited getLowWord, so
     * it follows EVENT_ID whenever that constant is edited.
     */
    public static final int SUPPORT_ID = getLowWord( EVENT_ID );

    /**
     * Both closing arrays go to the base constructor as null for this event.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public PerfmonUnregisteredInstance()
    {
        this( ( AContext[] )null, ( Object[] )null, ( byte[] )null );
    }

    public PerfmonUnregisteredInstance( AContext[] contexts, Object[] details, byte[] data )
    {
        // A new category array is built on each construction, so instances never share one.
        super( EVENT_ID
                ,SUPPORT_INTERFACE
                ,SUPPORT_ID
                ,new ACategory[] {  Warning.getInstance()
                                   ,LegacyEventLogEvent.getInstance() }
                ,contexts
                ,details
                ,PARAM_SOURCES
                ,CLOSES
                ,CLOSES_SUPPORT_IDS
                ,data );
    }

    public PerfmonUnregisteredInstance( AContext[] contexts, Object[] details )
    {
        this( contexts, details, ( byte[] )null );
    }

    /**
     * A single array argument is matched by its static type. An AContext[] selects the contexts
     * constructor because it is more specific than Object[]. A bare null will not compile without
     * a cast, because AContext[] and byte[] are unrelated.
     */
    public PerfmonUnregisteredInstance( Object[] details )
    {
        this( ( AContext[] )null, details, ( byte[] )null );
    }

    public PerfmonUnregisteredInstance( Object[] details, byte[] data )
    {
        this( ( AContext[] )null, details, data );
    }

    public PerfmonUnregisteredInstance( AContext[] contexts )
    {
        this( contexts, ( Object[] )null, ( byte[] )null );
    }

    public PerfmonUnregisteredInstance( AContext[] contexts, byte[] data )
    {
        this( contexts, ( Object[] )null, data );
    }

    public PerfmonUnregisteredInstance( byte[] data )
    {
        this( ( AContext[] )null, ( Object[] )null, data );
    }
}
