/*
 * Builds an error-level event record for a Node that cannot start by passing fixed metadata to
 * AEventRecord: the event and support IDs, the "RealtimeSDK" interface name, and the Error,
 * ConfigurationError and LegacyEventLogEvent categories. Unlike its neighbours, it passes null for
 * the parameter-source table and for both closes arrays. Every overload still routes through the
 * three-argument constructor, so callers can attach context, detail or raw data even though no
 * parameter sources are declared.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

/**
 * Occurs when Node cannot start.
 */
public class NodeCouldNotStart extends AEventRecord
{
    // Event ID -1073741322 severity= Error
    private static final Object[] PARAM_SOURCES = null;

    /**
     * The high bit of this literal is set, so it is a negative int, equal to the decimal in the
     * comment above.
     */
    public static final   int     EVENT_ID           = 0xC00001F6;

    /**
     * Derived from EVENT_ID through AEventRecord.getLowWord during static initialization.
     */
    public static final   int     SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);

    private static final int[]    CLOSES             = null;

    private static final int[]    CLOSES_SUPPORT_IDS = null;

    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";


    /**
     * Construct a new NodeCouldNotStart.
     */
    public NodeCouldNotStart()
    {
        // Yields a record with every caller-supplied part null.
        this( (AContext[]) null, (Object[]) null, (byte[]) null );
    }


    /**
     * The only overload that calls super; the rest delegate here.
     */
    public NodeCouldNotStart( AContext[]      context, 
                              Object[]        detail, 
                              byte[]          data    )
    {
        // Error is written fully qualified because the bare name would otherwise resolve to
        // java.lang.Error, which is not an ACategory.
        super( EVENT_ID, 
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                                 ConfigurationError.getInstance(), 
                                 LegacyEventLogEvent.getInstance()
                                },
               context, 
               detail, 
               PARAM_SOURCES, 
               CLOSES, 
               CLOSES_SUPPORT_IDS, 
               data );
    }


    public NodeCouldNotStart( AContext[] context, 
                              Object[]   detail )
    {
        this( context, detail, (byte[]) null );
    }


    public NodeCouldNotStart( Object[] detail )
    {
        // AContext[] is a subtype of Object[], so an AContext[] argument selects the context
        // overload, not this one.
        this( (AContext[]) null, detail, (byte[]) null );
    }


    public NodeCouldNotStart( Object[] detail, 
                              byte[]   data    )
    {
        this( (AContext[]) null, detail, data );
    }


    public NodeCouldNotStart( AContext[] context )
    {
        // A bare null passed to a one-argument constructor is ambiguous between AContext[] and
        // byte[]; cast it.
        this( context, (Object[]) null, (byte[]) null );
    }


    public NodeCouldNotStart( AContext[] context, 
                              byte[]     data   )
    {
        // Two-argument calls with an uncast null second argument are ambiguous across these
        // overloads.
        this( context, (Object[]) null, data );
    }


    public NodeCouldNotStart( byte[] data )
    {
        this( (AContext[]) null, (Object[]) null, data );
    }
}
