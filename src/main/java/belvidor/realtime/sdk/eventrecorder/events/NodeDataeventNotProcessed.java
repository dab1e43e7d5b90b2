/*
 * Builds an error-level event record for a data event that was not processed, by passing fixed
 * metadata to AEventRecord: the event and support IDs, the "RealtimeSDK" interface name, and four
 * categories (Error, OperationalIssue, ConfigurationError, LegacyEventLogEvent). Its
 * parameter-source table holds the EntityContext class followed by the integer 0, boxed to Integer
 * in the Object[]. Every overload forwards to the three-argument constructor, with null for
 * missing pieces. No closes arrays are given.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;

/**
 * Occurs when data event was not processed.
 */
public class NodeDataeventNotProcessed extends AEventRecord
{
    // Event ID -1073741301 severity= Error
    private static final Object[] PARAM_SOURCES = new Object[]
    {
        EntityContext.class, // Index 0. 
        0          // Index 1.
    };

    /**
     * This literal has its high bit set and is therefore a negative int, as the decimal in the
     * comment above shows.
     */
    public static final   int     EVENT_ID           = 0xC000020B;

    /**
     * Tied to EVENT_ID through AEventRecord.getLowWord and set once during static initialization.
     */
    public static final   int     SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);

    private static final int[]    CLOSES             = null;

    private static final int[]    CLOSES_SUPPORT_IDS = null;

    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";


    /**
     * Construct a new NodeDataeventNotProcessed.
     */
    public NodeDataeventNotProcessed()
    {
        // Every caller-supplied argument is null in this form.
        this( (AContext[]) null, (Object[]) null, (byte[]) null );
    }


    /**
     * Sole path to super; the six other overloads delegate here.
     */
    public NodeDataeventNotProcessed( AContext[]      context, 
                                      Object[]        detail, 
                                      byte[]          data    )
    {
        // Error is qualified with its package because the simple name would otherwise mean
        // java.lang.Error.
        super( EVENT_ID, 
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                                 OperationalIssue.getInstance(),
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


    public NodeDataeventNotProcessed( AContext[] context, 
                                      Object[]   detail )
    {
        this( context, detail, (byte[]) null );
    }


    public NodeDataeventNotProcessed( Object[] detail )
    {
        // Passing an AContext[] variable would pick the context overload instead, since AContext[]
        // is more specific than Object[].
        this( (AContext[]) null, detail, (byte[]) null );
    }


    public NodeDataeventNotProcessed( Object[] detail, 
                                      byte[]   data    )
    {
        this( (AContext[]) null, detail, data );
    }


    public NodeDataeventNotProcessed( AContext[] context )
    {
        // An uncast null here ties with the byte[] overload, so the call fails to compile.
        this( context, (Object[]) null, (byte[]) null );
    }


    public NodeDataeventNotProcessed( AContext[] context, 
                                      byte[]     data   )
    {
        // A two-argument call with a bare null is ambiguous across these overloads; add a cast.
        this( context, (Object[]) null, data );
    }


    public NodeDataeventNotProcessed( byte[] data )
    {
        this( (AContext[]) null, (Object[]) null, data );
    }
}
