/*
 * Defines an event record for when XML message validation could not be initialised. It has a fixed
 * id, the "RealtimeSDK" interface, the Error category and an ExceptionContext parameter source,
 * all passed to AEventRecord. The convenience constructors chain to the three-argument
 * constructor, substituting null for the arguments they leave out, so only that constructor
 * reaches the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * The event is recorded if the XMLMessage validation process could not be initialized 
 */
public class XMLMessageValidationInitFailed extends AEventRecord
{
    /**
     * One parameter source, the ExceptionContext class token.
     */
    private static final Object[]                 PARAM_SOURCES = new Object[] { ExceptionContext.class };

    public static final int                       EVENT_ID = -1073741508; 
    /**
     * Derived from EVENT_ID by getLowWord, not set independently.
     */
    public static final int                       SUPPORT_ID = getLowWord( EVENT_ID );
    /**
     * Closing-id arrays are null and are passed through as null.
     */
    private static final int[]                    CLOSES = null;
    private static final int[]                    CLOSES_SUPPORT_IDS = null;
    private static final String                   SUPPORT_INTERFACE = "RealtimeSDK";

    public XMLMessageValidationInitFailed( AContext contexts[], Object params[], byte[] binaryData )
    {
        super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
               new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance() }, 
                                 contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData );
    }
        
    public XMLMessageValidationInitFailed()
    {
        this( (AContext[]) null, (Object[]) null, (byte[]) null );
    }

    public XMLMessageValidationInitFailed( AContext contexts[] 
                              )
    {
        this( contexts, (Object[]) null, (byte[]) null );
    }

    public XMLMessageValidationInitFailed( AContext contexts[],
                              Object params[] 
                              )
    {
        this( contexts, params, (byte[]) null );
    }

    public XMLMessageValidationInitFailed(
                              Object params[] 
                              )
    {
        this( (AContext[]) null, params, (byte[]) null );
    }

    /**
     * A call with (null, bytes) resolves to the (AContext[], byte[]) overload, the more specific
     * match, not to this one.
     */
    public XMLMessageValidationInitFailed(
                              Object params[],
                              byte[] binaryData 
                              )
    {
        this( (AContext[]) null, params, binaryData );
    }

    public XMLMessageValidationInitFailed( AContext contexts[],
                              byte[] binaryData 
                              )
    {
        this( contexts, (Object[]) null, binaryData );
    }

    /**
     * Payload only, with contexts and params sent up as null.
     */
    public XMLMessageValidationInitFailed(
                              byte[] binaryData 
                              )
    {
        this( (AContext[]) null, (Object[]) null, binaryData );
    }
}
