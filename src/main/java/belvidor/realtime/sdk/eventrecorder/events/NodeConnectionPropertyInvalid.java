/*
 * Builds an event record for an invalid Node connection property by passing fixed metadata to
 * AEventRecord: the event and support IDs, the "RealtimeSDK" interface name, the Warning,
 * ConfigurationError and LegacyEventLogEvent categories, and a parameter-source table. That table
 * lists the InterchangeContext and SapContext classes and then the integers 0 through 3, autoboxed
 * into the Object[] array. Each overload delegates to the three-argument constructor and fills in
 * null for the arguments it omits. No closes arrays are supplied, so both are passed as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

/**
 * Occurs when a Node connection property is invalid.
 */
public class NodeConnectionPropertyInvalid extends AEventRecord
{
    // Event ID -2147483118 severity= Warning
    private static final Object[] PARAM_SOURCES = new Object[]
    {
        InterchangeContext.class, // Index 0. 
        SapContext.class,         // Index 1. 
        0,          // Index 2.
        1,          // Index 3.
        2,          // Index 4.
        3           // Index 5.
    };

    /**
     * The high bit of this hex literal is set, so Java reads it as a negative int, which is the
     * negative decimal shown in the comment above.
     */
    public static final   int     EVENT_ID           = 0x80000212;

    /**
     * Derived from EVENT_ID through AEventRecord.getLowWord when the class loads, so it tracks any
     * edit to EVENT_ID.
     */
    public static final   int     SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Left null, so this record pairs with no other event IDs.
     */
    private static final int[]    CLOSES             = null;

    private static final int[]    CLOSES_SUPPORT_IDS = null;

    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";


    /**
     * Construct a new NodeConnectionPropertyInvalid.
     */
    public NodeConnectionPropertyInvalid()
    {
        // Every field the caller could set is null here; only the class-level metadata defines the
        // record.
        this( (AContext[]) null, (Object[]) null, (byte[]) null );
    }


    /**
     * The single overload that reaches super; the other six converge on it.
     */
    public NodeConnectionPropertyInvalid( AContext[]      context, 
                                          Object[]        detail, 
                                          byte[]          data    )
    {
        // Three categories are attached to each instance, in the order Warning,
        // ConfigurationError, LegacyEventLogEvent.
        super( EVENT_ID, 
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[] { Warning.getInstance(),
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


    public NodeConnectionPropertyInvalid( AContext[] context, 
                                          Object[]   detail )
    {
        this( context, detail, (byte[]) null );
    }


    public NodeConnectionPropertyInvalid( Object[] detail )
    {
        // Calling this with a variable typed AContext[] selects the context overload instead,
        // because AContext[] is the more specific subtype of Object[].
        this( (AContext[]) null, detail, (byte[]) null );
    }


    public NodeConnectionPropertyInvalid( Object[] detail, 
                                          byte[]   data    )
    {
        this( (AContext[]) null, detail, data );
    }


    public NodeConnectionPropertyInvalid( AContext[] context )
    {
        // Passing an unadorned null to a one-argument constructor is ambiguous between the
        // AContext[] and byte[] forms and fails to compile, so callers must cast it.
        this( context, (Object[]) null, (byte[]) null );
    }


    public NodeConnectionPropertyInvalid( AContext[] context, 
                                          byte[]     data   )
    {
        // A call such as new NodeConnectionPropertyInvalid(ctx, null) is ambiguous across the
        // two-argument overloads; a cast on the null picks one.
        this( context, (Object[]) null, data );
    }


    public NodeConnectionPropertyInvalid( byte[] data )
    {
        this( (AContext[]) null, (Object[]) null, data );
    }
}
