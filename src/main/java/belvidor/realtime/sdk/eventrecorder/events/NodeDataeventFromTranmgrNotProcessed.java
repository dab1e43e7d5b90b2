/*
 * Builds an error-level event record for a data event from tranmgr that was not processed, by
 * passing fixed metadata to AEventRecord: the event and support IDs, the "RealtimeSDK" interface
 * name, and the Error, OperationalIssue and LegacyEventLogEvent categories. Its parameter-source
 * table pairs the EntityContext class with the integer 0, autoboxed inside the Object[]. Each
 * overload defers to the three-argument constructor, with null for the arguments it omits. Both
 * closes arrays are null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;

/**
 * Occurs when a data event, which was received from tranmgr, was not processed.
 */
public class NodeDataeventFromTranmgrNotProcessed extends AEventRecord
{
    // Event ID -1073741298 severity= Error
    private static final Object[] PARAM_SOURCES = new Object[]
    {
        EntityContext.class, // Index 0. 
        0          // Index 1.
    };

    /**
     * The high bit is set, so the int is negative, equal to the decimal shown in the comment
     * above.
     */
    public static final   int     EVENT_ID           = 0xC000020E;

    /**
     * Obtained from EVENT_ID by AEventRecord.getLowWord at class load.
     */
    public static final   int     SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);

    private static final int[]    CLOSES             = null;

    private static final int[]    CLOSES_SUPPORT_IDS = null;

    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";


    /**
     * Construct a new NodeDataeventFromTranmgrNotProcessed.
     */
    public NodeDataeventFromTranmgrNotProcessed()
    {
        // Produces a record with null context, detail and data.
        this( (AContext[]) null, (Object[]) null, (byte[]) null );
    }


    /**
     * All other constructors end here, and only this one calls super.
     */
    public NodeDataeventFromTranmgrNotProcessed( AContext[]      context, 
                                                 Object[]        detail, 
                                                 byte[]          data    )
    {
        // Error is fully qualified so that it names the category class rather than
        // java.lang.Error.
        super( EVENT_ID, 
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                                 OperationalIssue.getInstance(),
                                 LegacyEventLogEvent.getInstance()
                                },
               context, 
               detail, 
               PARAM_SOURCES, 
               CLOSES, 
               CLOSES_SUPPORT_IDS, 
               data );
    }


    public NodeDataeventFromTranmgrNotProcessed( AContext[] context, 
                                                 Object[]   detail )
    {
        this( context, detail, (byte[]) null );
    }


    public NodeDataeventFromTranmgrNotProcessed( Object[] detail )
    {
        // Array covariance means an AContext[] argument binds to the context overload, not to this
        // Object[] one.
        this( (AContext[]) null, detail, (byte[]) null );
    }


    public NodeDataeventFromTranmgrNotProcessed( Object[] detail, 
                                                 byte[]   data    )
    {
        this( (AContext[]) null, detail, data );
    }


    public NodeDataeventFromTranmgrNotProcessed( AContext[] context )
    {
        // A bare null argument is ambiguous between this and the byte[] overload, so callers must
        // cast it.
        this( context, (Object[]) null, (byte[]) null );
    }


    public NodeDataeventFromTranmgrNotProcessed( AContext[] context, 
                                                 byte[]     data   )
    {
        // Keeps context and raw data but leaves detail null.
        this( context, (Object[]) null, data );
    }


    public NodeDataeventFromTranmgrNotProcessed( byte[] data )
    {
        // Detail and context are both null; only the supplied bytes are kept.
        this( (AContext[]) null, (Object[]) null, data );
    }
}
