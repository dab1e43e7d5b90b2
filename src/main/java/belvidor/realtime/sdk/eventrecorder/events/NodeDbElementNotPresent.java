/*
 * Builds an error-level event record reporting that a mandatory database element is missing, by
 * passing fixed metadata to AEventRecord: the event and support IDs, the "RealtimeSDK" interface
 * name, and the Error, ConfigurationError and LegacyEventLogEvent categories. The parameter-source
 * table lists the EntityContext class and then the integers 0 and 1, autoboxed into the Object[].
 * Each constructor delegates to the three-argument one, filling omitted arguments with null, and
 * both closes arrays are null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;

/**
 * A mandatory database element was not present.
 */
public class NodeDbElementNotPresent extends AEventRecord
{
    // Event ID -1073741318 severity= Error
    private static final Object[] PARAM_SOURCES = new Object[]
    {
        EntityContext.class, // Index 0. 
        0,         // Index 1.
        1          // Index 2.
    };

    /**
     * The high bit is set, so this is a negative int equal to the decimal given in the comment
     * above.
     */
    public static final   int     EVENT_ID           = 0xC00001FA;

    /**
     * Derived from EVENT_ID by AEventRecord.getLowWord when the class initializes.
     */
    public static final   int     SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);

    private static final int[]    CLOSES             = null;

    private static final int[]    CLOSES_SUPPORT_IDS = null;

    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";


    /**
     * Construct a new NodeDbElementNotPresent.
     */
    public NodeDbElementNotPresent()
    {
        // Creates a record that carries no context, detail or data.
        this( (AContext[]) null, (Object[]) null, (byte[]) null );
    }


    /**
     * This is the only constructor that calls super; the others converge here.
     */
    public NodeDbElementNotPresent( AContext[]      context, 
                                    Object[]        detail, 
                                    byte[]          data    )
    {
        // Error must stay fully qualified, because the simple name would otherwise resolve to
        // java.lang.Error.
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


    public NodeDbElementNotPresent( AContext[] context, 
                                    Object[]   detail )
    {
        this( context, detail, (byte[]) null );
    }


    public NodeDbElementNotPresent( Object[] detail )
    {
        // An AContext[] argument goes to the context overload rather than here, because AContext[]
        // is the more specific array type.
        this( (AContext[]) null, detail, (byte[]) null );
    }


    public NodeDbElementNotPresent( Object[] detail, 
                                    byte[]   data    )
    {
        this( (AContext[]) null, detail, data );
    }


    public NodeDbElementNotPresent( AContext[] context )
    {
        // A plain null passed alone is ambiguous between the AContext[] and byte[] forms and must
        // be cast.
        this( context, (Object[]) null, (byte[]) null );
    }


    public NodeDbElementNotPresent( AContext[] context, 
                                    byte[]     data   )
    {
        // Leaves detail null and keeps the given context and bytes.
        this( context, (Object[]) null, data );
    }


    public NodeDbElementNotPresent( byte[] data )
    {
        this( (AContext[]) null, (Object[]) null, data );
    }
}
