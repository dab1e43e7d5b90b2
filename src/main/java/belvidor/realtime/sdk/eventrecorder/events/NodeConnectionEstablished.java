/*
 * Builds an event record announcing that a Node connection was established by passing fixed
 * class-level metadata to the AEventRecord constructor: the event and support IDs, the
 * "RealtimeSDK" interface name, Informational and Connected categories, a parameter-source table
 * and a one-entry pair of closes arrays. Every constructor funnels into the three-argument form
 * and supplies null for whatever context, detail or raw data the caller leaves out. The
 * parameter-source table lists two context classes followed by the integer 0, which is autoboxed
 * to Integer because the array is Object[].
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/**
 * Occurs when a connection to the Node is established.
 */
public class NodeConnectionEstablished extends AEventRecord
{
    // Event ID 1073742376 severity= Info
    private static final Object[] PARAM_SOURCES = new Object[]
    {
        InterchangeContext.class, // Index 0. 
        EndpointContext.class, // Index 1. 
        0          // Index 2.
    };

    /**
     * The high bit of this hex literal is clear, so the int value stays positive and matches the
     * decimal figure in the comment above.
     */
    public static final   int     EVENT_ID           = 0x40000228;

    /**
     * Computed once at class load by passing EVENT_ID through AEventRecord.getLowWord, so editing
     * EVENT_ID changes this value as well.
     */
    public static final   int     SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Unlike the other event classes in this package, which pass null here, this one supplies a
     * single entry, matching the single entry in CLOSES_SUPPORT_IDS.
     */
    private static final int[]    CLOSES             = new int[]
    {
        -1073741263
    };

    /**
     * NodePosEntityEmulatorUnableToConnect.SUPPORT_ID is computed by a method call, so it is not a
     * compile-time constant, and reading it here forces that class to initialize first.
     */
    private static final int[]    CLOSES_SUPPORT_IDS = new int[]
    {
        NodePosEntityEmulatorUnableToConnect.SUPPORT_ID
    };

    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";


    /**
     * Construct a new NodeConnectionEstablished.
     */
    public NodeConnectionEstablished()
    {
        // With all three arguments null, the record carries no context, detail or raw data.
        this( (AContext[]) null, (Object[]) null, (byte[]) null );
    }


    /**
     * Only this overload calls super, so any change to the metadata passed up needs to be made
     * here alone.
     */
    public NodeConnectionEstablished( AContext[]      context, 
                                      Object[]        detail, 
                                      byte[]          data    )
    {
        // A fresh category array is allocated for each instance, while the category objects
        // themselves come from each class's getInstance.
        super( EVENT_ID, 
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[] { Informational.getInstance(),
                                 Connected.getInstance()
                                },
               context, 
               detail, 
               PARAM_SOURCES, 
               CLOSES, 
               CLOSES_SUPPORT_IDS, 
               data );
    }


    public NodeConnectionEstablished( AContext[] context, 
                                      Object[]   detail )
    {
        // Only the raw data is dropped; context and detail pass through unchanged.
        this( context, detail, (byte[]) null );
    }


    public NodeConnectionEstablished( Object[] detail )
    {
        // AContext[] is a subtype of Object[], so a caller passing an AContext[] variable to a
        // one-argument constructor reaches the context overload, not this one.
        this( (AContext[]) null, detail, (byte[]) null );
    }


    public NodeConnectionEstablished( Object[] detail, 
                                      byte[]   data    )
    {
        this( (AContext[]) null, detail, data );
    }


    public NodeConnectionEstablished( AContext[] context )
    {
        // A bare null argument to a one-argument constructor will not compile, because the
        // AContext[] and byte[] overloads both apply and neither is more specific; cast the null.
        this( context, (Object[]) null, (byte[]) null );
    }


    public NodeConnectionEstablished( AContext[] context, 
                                      byte[]     data   )
    {
        // Detail is left null, so only context and raw data reach the record.
        this( context, (Object[]) null, data );
    }


    public NodeConnectionEstablished( byte[] data )
    {
        // Only the raw bytes are kept; context and detail are null.
        this( (AContext[]) null, (Object[]) null, data );
    }
}
