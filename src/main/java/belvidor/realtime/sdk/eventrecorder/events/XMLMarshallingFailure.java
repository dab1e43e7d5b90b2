/*
 * Defines an event record whose id, support interface, categories and parameter sources are all
 * static constants handed to the AEventRecord constructor. Each of the seven convenience
 * constructors forwards to the three-argument constructor and passes null for whichever of
 * contexts, params or binaryData it does not take, so the superclass call sits in one place. The
 * class adds no instance state of its own.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * The event is recorded if XML marshalling fails.
 */
public class XMLMarshallingFailure extends AEventRecord
{
    /**
     * One parameter source, the ExceptionContext class token, passed unchanged to the superclass.
     */
    private static final Object[]                 PARAM_SOURCES = new Object[] { ExceptionContext.class };

    public static final int                       EVENT_ID = -1073733809; 
    /**
     * Computed from EVENT_ID by getLowWord when the class is initialised, so editing EVENT_ID also
     * changes this public value.
     */
    public static final int                       SUPPORT_ID = getLowWord( EVENT_ID );
    private static final int[]                    CLOSES = null;
    private static final int[]                    CLOSES_SUPPORT_IDS = null;
    private static final String                   SUPPORT_INTERFACE = "Scheduler";

    public XMLMarshallingFailure( AContext contexts[], Object params[], byte[] binaryData )
    {
        // The Error category is written fully qualified because the simple name Error would
        // otherwise resolve to java.lang.Error.
        super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
               new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
                                 SoftwareError.getInstance() }, 
                                 contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData );
    }
    
    public XMLMarshallingFailure()
    {
        this( (AContext[]) null, (Object[]) null, (byte[]) null );
    }

    public XMLMarshallingFailure( AContext contexts[] 
                              )
    {
        this( contexts, (Object[]) null, (byte[]) null );
    }

    public XMLMarshallingFailure( AContext contexts[],
                              Object params[] 
                              )
    {
        this( contexts, params, (byte[]) null );
    }

    /**
     * new XMLMarshallingFailure(null) does not compile: the AContext[] and byte[] overloads are
     * both applicable and neither is more specific, so callers must cast the null.
     */
    public XMLMarshallingFailure(
                              Object params[] 
                              )
    {
        this( (AContext[]) null, params, (byte[]) null );
    }

    public XMLMarshallingFailure(
                              Object params[],
                              byte[] binaryData 
                              )
    {
        this( (AContext[]) null, params, binaryData );
    }

    public XMLMarshallingFailure( AContext contexts[],
                              byte[] binaryData 
                              )
    {
        this( contexts, (Object[]) null, binaryData );
    }

    /**
     * Only the raw payload is given; contexts and params reach the superclass as null.
     */
    public XMLMarshallingFailure(
                              byte[] binaryData 
                              )
    {
        this( (AContext[]) null, (Object[]) null, binaryData );
    }
}
