/*
 * Builds a warning-level event record for a terminated Node connection by handing fixed metadata
 * to AEventRecord: the event and support IDs, the "RealtimeSDK" interface name, the Warning,
 * OperationalIssue and RemoteDisconnected categories, and a parameter-source table. That table
 * names three context classes (InterchangeContext, EndpointContext, SapContext) and then the
 * integers 0, 1 and 2, boxed to Integer in the Object[]. Each constructor delegates to the
 * three-argument one, with null for the pieces it omits. Both closes arrays are null. It differs
 * from NodeConnectionTerminated in its ID, its categories and the extra SapContext source.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

/**
 * Occurs when the connection to the Node is terminated.
 */
public class NodeConnectionTerminatedWarning extends AEventRecord
{
    // Event ID -2147483058 severity= Warning
    private static final Object[] PARAM_SOURCES = new Object[]
    {
        InterchangeContext.class, // Index 0. 
        EndpointContext.class, // Index 1. 
        SapContext.class,      // Index 2. 
        0,           // Index 3.
        1,           // Index 4.
        2            // Index 5.
    };

    /**
     * With the high bit set, this literal is a negative int, namely the negative decimal given in
     * the comment above.
     */
    public static final   int     EVENT_ID           = 0x8000024E;

    /**
     * Recomputed from EVENT_ID by AEventRecord.getLowWord at class load, so it must not be edited
     * separately.
     */
    public static final   int     SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Null, so no other event IDs are handed to the base record.
     */
    private static final int[]    CLOSES             = null;

    private static final int[]    CLOSES_SUPPORT_IDS = null;

    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";


    /**
     * Construct a new NodeConnectionTerminatedWarning.
     */
    public NodeConnectionTerminatedWarning()
    {
        // No context, detail or data is supplied, so the record holds only what the class defines.
        this( (AContext[]) null, (Object[]) null, (byte[]) null );
    }


    /**
     * Every other overload eventually calls this one, and this is the only place super is invoked.
     */
    public NodeConnectionTerminatedWarning( AContext[]      context, 
                                            Object[]        detail, 
                                            byte[]          data    )
    {
        // A new array of three category instances is created for each record.
        super( EVENT_ID, 
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[] { Warning.getInstance(),
                                 OperationalIssue.getInstance(),
                                 RemoteDisconnected.getInstance()
                                },
               context, 
               detail, 
               PARAM_SOURCES, 
               CLOSES, 
               CLOSES_SUPPORT_IDS, 
               data );
    }


    public NodeConnectionTerminatedWarning( AContext[] context, 
                                            Object[]   detail )
    {
        this( context, detail, (byte[]) null );
    }


    public NodeConnectionTerminatedWarning( Object[] detail )
    {
        // An argument typed AContext[] resolves to the context overload instead, because that type
        // is the more specific subtype of Object[].
        this( (AContext[]) null, detail, (byte[]) null );
    }


    public NodeConnectionTerminatedWarning( Object[] detail, 
                                            byte[]   data    )
    {
        this( (AContext[]) null, detail, data );
    }


    public NodeConnectionTerminatedWarning( AContext[] context )
    {
        // Calling a one-argument constructor with a plain null will not compile, since the
        // AContext[] and byte[] forms are equally applicable; add a cast.
        this( context, (Object[]) null, (byte[]) null );
    }


    public NodeConnectionTerminatedWarning( AContext[] context, 
                                            byte[]     data   )
    {
        // Leaves detail null while keeping both context and raw data.
        this( context, (Object[]) null, data );
    }


    public NodeConnectionTerminatedWarning( byte[] data )
    {
        this( (AContext[]) null, (Object[]) null, data );
    }
}
