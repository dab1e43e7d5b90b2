/*
 * Builds an informational event record for a terminated Node connection by passing fixed metadata
 * to AEventRecord: the event and support IDs, the "RealtimeSDK" interface name, the Informational
 * and RemoteDisconnected categories, and a parameter-source table. The table holds the
 * InterchangeContext and EndpointContext classes followed by the integers 0, 1 and 2, boxed to
 * Integer inside the Object[]. All overloads route through the three-argument constructor,
 * substituting null for any argument not given. No closes arrays are passed.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/**
 * Occurs when the connection to the Node is terminated.
 */
public class NodeConnectionTerminated extends AEventRecord
{
    // Event ID 1073742377 severity= Info
    private static final Object[] PARAM_SOURCES = new Object[]
    {
        InterchangeContext.class, // Index 0. 
        EndpointContext.class, // Index 1. 
        0,         // Index 2.
        1,         // Index 3.
        2          // Index 4.
    };

    /**
     * The high bit is clear, so this stays a positive int equal to the decimal in the comment
     * above.
     */
    public static final   int     EVENT_ID           = 0x40000229;

    /**
     * Taken from EVENT_ID through AEventRecord.getLowWord during class initialization, so the two
     * always change together.
     */
    public static final   int     SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);

    private static final int[]    CLOSES             = null;

    private static final int[]    CLOSES_SUPPORT_IDS = null;

    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";


    /**
     * Construct a new NodeConnectionTerminated.
     */
    public NodeConnectionTerminated()
    {
        // Creates a record with no context, detail or raw data attached.
        this( (AContext[]) null, (Object[]) null, (byte[]) null );
    }


    /**
     * Sole caller of super; every other constructor ends up here.
     */
    public NodeConnectionTerminated( AContext[]      context, 
                                     Object[]        detail, 
                                     byte[]          data    )
    {
        // The categories pair an informational severity with RemoteDisconnected;
        // NodeConnectionTerminatedWarning uses RemoteDisconnected under Warning instead.
        super( EVENT_ID, 
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[] { Informational.getInstance(),
                                 RemoteDisconnected.getInstance()
                                },
               context, 
               detail, 
               PARAM_SOURCES, 
               CLOSES, 
               CLOSES_SUPPORT_IDS, 
               data );
    }


    public NodeConnectionTerminated( AContext[] context, 
                                     Object[]   detail )
    {
        this( context, detail, (byte[]) null );
    }


    public NodeConnectionTerminated( Object[] detail )
    {
        // An AContext[] argument would bind to the context overload rather than this one, since
        // AContext[] is more specific than Object[].
        this( (AContext[]) null, detail, (byte[]) null );
    }


    public NodeConnectionTerminated( Object[] detail, 
                                     byte[]   data    )
    {
        this( (AContext[]) null, detail, data );
    }


    public NodeConnectionTerminated( AContext[] context )
    {
        // A literal null passed alone matches both the AContext[] and byte[] one-argument forms
        // and fails to compile as ambiguous; cast it to choose.
        this( context, (Object[]) null, (byte[]) null );
    }


    public NodeConnectionTerminated( AContext[] context, 
                                     byte[]     data   )
    {
        // Any two-argument call with a bare null second argument is ambiguous across these
        // overloads, so cast the null.
        this( context, (Object[]) null, data );
    }


    public NodeConnectionTerminated( byte[] data )
    {
        this( (AContext[]) null, (Object[]) null, data );
    }
}
