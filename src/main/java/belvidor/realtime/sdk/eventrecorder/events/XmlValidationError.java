/*
 * Builds an event record for a failed XML message validation. It carries three categories,
 * Warning, LegacyEventLogEvent and OperationalIssue, together with the "RealtimeSDK" interface and
 * two integer parameter sources, all supplied to AEventRecord. Every convenience constructor
 * delegates to the three-argument constructor and fills the omitted arguments with null, so that
 * constructor is the only superclass call site.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * The event is recorded if the XMLMessage validation failed.
 */
public class XmlValidationError extends AEventRecord
{
    /**
     * Two autoboxed Integer sources, 0 and 1, with no context class token, passed unchanged.
     */
    private static final Object[]                 PARAM_SOURCES = new Object[] { 0, 1 };

    public static final int                       EVENT_ID = -2147478198; 
    /**
     * Computed from EVENT_ID with getLowWord when the class initialises.
     */
    public static final int                       SUPPORT_ID = getLowWord( EVENT_ID );
    private static final int[]                    CLOSES = null;
    private static final int[]                    CLOSES_SUPPORT_IDS = null;
    private static final String                   SUPPORT_INTERFACE = "RealtimeSDK";

    public XmlValidationError( AContext contexts[], Object params[], byte[] binaryData )
    {
	// The only event in this group with three categories, listed as Warning, LegacyEventLogEvent
	// and OperationalIssue. No Error category is used, so no qualified name is needed.
	super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), 
		                       LegacyEventLogEvent.getInstance(),
		                       OperationalIssue.getInstance() }, 
		                       contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData );
    }
        
    public XmlValidationError()
    {
        this( (AContext[]) null, (Object[]) null, (byte[]) null );
    }

    /**
     * Arguments typed AContext[] select this overload ahead of the Object[] one, because
     * AContext[] is the more specific type.
     */
    public XmlValidationError( AContext contexts[] 
                              )
    {
        this( contexts, (Object[]) null, (byte[]) null );
    }

    public XmlValidationError( AContext contexts[],
                              Object params[] 
                              )
    {
        this( contexts, params, (byte[]) null );
    }

    public XmlValidationError(
                              Object params[] 
                              )
    {
        this( (AContext[]) null, params, (byte[]) null );
    }

    public XmlValidationError(
                              Object params[],
                              byte[] binaryData 
                              )
    {
        this( (AContext[]) null, params, binaryData );
    }

    public XmlValidationError( AContext contexts[],
                              byte[] binaryData 
                              )
    {
        this( contexts, (Object[]) null, binaryData );
    }

    /**
     * Supplies only binaryData; contexts and params are forwarded as null.
     */
    public XmlValidationError(
                              byte[] binaryData 
                              )
    {
        this( (AContext[]) null, (Object[]) null, binaryData );
    }
}
