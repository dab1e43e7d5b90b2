/*
 * Builds a warning-level event record noting that desensitization of the Node data trace is
 * disabled by passing fixed metadata to AEventRecord: the event and support IDs, the "RealtimeSDK"
 * interface name, and the Warning and OperationalIssue categories. Its parameter-source table has
 * one context class, ApplicationContext, followed by the integer 0, autoboxed in the Object[]. All
 * constructors route through the three-argument one with null for omitted arguments, and no closes
 * arrays are supplied.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 * Occurs when desensitization of the Node data trace is disabled.
 */
public class NodeDataTraceDesensitizationDisabled extends AEventRecord
{
    // Event ID -2147483610 severity= Warning
    private static final Object[] PARAM_SOURCES = new Object[]
    {
        ApplicationContext.class, // Index 0. 
        0          // Index 1.
    };

    /**
     * Because the high bit is set, this is a negative int matching the decimal in the comment
     * above.
     */
    public static final   int     EVENT_ID           = 0x80000026;

    /**
     * Follows EVENT_ID through AEventRecord.getLowWord and is fixed once the class loads.
     */
    public static final   int     SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Null, so no closes array is passed to the base record.
     */
    private static final int[]    CLOSES             = null;

    private static final int[]    CLOSES_SUPPORT_IDS = null;

    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";


    /**
     * Construct a new NodeDataTraceDesensitizationDisabled.
     */
    public NodeDataTraceDesensitizationDisabled()
    {
        // All caller-supplied parts are null, so the record relies only on the class metadata.
        this( (AContext[]) null, (Object[]) null, (byte[]) null );
    }


    /**
     * This is the single overload that invokes super, and the others delegate into it.
     */
    public NodeDataTraceDesensitizationDisabled( AContext[]      context, 
                                                 Object[]        detail, 
                                                 byte[]          data    )
    {
        // Only two categories are attached here; no LegacyEventLogEvent category is included.
        super( EVENT_ID, 
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[] { Warning.getInstance(),
                                 OperationalIssue.getInstance()
                                },
               context, 
               detail, 
               PARAM_SOURCES, 
               CLOSES, 
               CLOSES_SUPPORT_IDS, 
               data );
    }


    public NodeDataTraceDesensitizationDisabled( AContext[] context, 
                                                 Object[]   detail )
    {
        this( context, detail, (byte[]) null );
    }


    public NodeDataTraceDesensitizationDisabled( Object[] detail )
    {
        // An AContext[] argument would instead select the context overload, since it is more
        // specific than Object[].
        this( (AContext[]) null, detail, (byte[]) null );
    }


    public NodeDataTraceDesensitizationDisabled( Object[] detail, 
                                                 byte[]   data    )
    {
        this( (AContext[]) null, detail, data );
    }


    public NodeDataTraceDesensitizationDisabled( AContext[] context )
    {
        // Calling with an uncast null is a compile error, because the AContext[] and byte[]
        // one-argument forms tie.
        this( context, (Object[]) null, (byte[]) null );
    }


    public NodeDataTraceDesensitizationDisabled( AContext[] context, 
                                                 byte[]     data   )
    {
        // Passing an uncast null as the second argument would tie across the two-argument
        // overloads; cast it to pick one.
        this( context, (Object[]) null, data );
    }


    public NodeDataTraceDesensitizationDisabled( byte[] data )
    {
        this( (AContext[]) null, (Object[]) null, data );
    }
}
