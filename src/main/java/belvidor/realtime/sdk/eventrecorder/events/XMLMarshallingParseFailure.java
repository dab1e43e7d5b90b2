/*
 * Builds an event record for a parse failure during XML marshalling. It has a fixed id, the
 * "Scheduler" support interface, a warning-level category pair and three parameter sources, all
 * passed to AEventRecord. Each overload chains to the three-argument constructor and supplies null
 * for any argument it omits, so that constructor alone calls the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * The event is recorded if parsing during XML marshalling fails.
 */
public class XMLMarshallingParseFailure extends AEventRecord
{
    /**
     * Three parameter sources: the ExceptionContext class token followed by the autoboxed Integers
     * 1 and 2. They are passed to the superclass as they stand.
     */
    private static final Object[]                 PARAM_SOURCES = new Object[] { ExceptionContext.class,1,2 };

    public static final int                       EVENT_ID = -2147475632; 
    /**
     * Derived from EVENT_ID through getLowWord at class initialisation rather than written out, so
     * the two stay consistent.
     */
    public static final int                       SUPPORT_ID = getLowWord( EVENT_ID );
    private static final int[]                    CLOSES = null;
    private static final int[]                    CLOSES_SUPPORT_IDS = null;
    private static final String                   SUPPORT_INTERFACE = "Scheduler";

    public XMLMarshallingParseFailure( AContext contexts[], Object params[], byte[] binaryData )
    {
    	// Warning, not Error, heads this category array, followed by SoftwareError. The array is
    	// built anew on every construction.
    	super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), 
                                 SoftwareError.getInstance() }, 
                                 contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData );
    }
    
    public XMLMarshallingParseFailure()
    {
        this( (AContext[]) null, (Object[]) null, (byte[]) null );
    }

    /**
     * An argument whose static type is AContext[] binds here rather than to the Object[] overload,
     * because AContext[] is the more specific type.
     */
    public XMLMarshallingParseFailure( AContext contexts[] 
                              )
    {
        this( contexts, (Object[]) null, (byte[]) null );
    }

    public XMLMarshallingParseFailure( AContext contexts[],
                              Object params[] 
                              )
    {
        this( contexts, params, (byte[]) null );
    }

    public XMLMarshallingParseFailure(
                              Object params[] 
                              )
    {
        this( (AContext[]) null, params, (byte[]) null );
    }

    public XMLMarshallingParseFailure(
                              Object params[],
                              byte[] binaryData 
                              )
    {
        this( (AContext[]) null, params, binaryData );
    }

    public XMLMarshallingParseFailure( AContext contexts[],
                              byte[] binaryData 
                              )
    {
        this( contexts, (Object[]) null, binaryData );
    }

    /**
     * binaryData alone is supplied; contexts and params go up as null.
     */
    public XMLMarshallingParseFailure(
                              byte[] binaryData 
                              )
    {
        this( (AContext[]) null, (Object[]) null, binaryData );
    }
}
