/*
 * Describes one event record with categories Warning, OperationalIssue and LegacyEventLogEvent.
 * All overloads converge on the three-argument constructor, the sole caller of the base
 * constructor. The identifier, support interface, support id, one-entry parameter-source table and
 * null close arrays are therefore the same for every instance, while contexts, parameters and raw
 * data vary.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class FormatError extends AEventRecord
{
    /**
     * A single int literal, autoboxed to Integer, in a static array shared by all instances.
     */
    private static final Object []  PARAM_SOURCES   =       {0};
    public static final int         EVENT_ID        =       0x80000136;

    /**
     * EVENT_ID is a compile-time constant, so it already holds its value when this initializer
     * runs.
     */
    public static final int         SUPPORT_ID      =       getLowWord (EVENT_ID);

    private static final int []     CLOSES          =       null;
    private static final int []     CLOSES_SUPPORT_IDS =    null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public FormatError ()
    {
        this ( (AContext []) null, (Object []) null, (byte []) null );
    }

    public FormatError ( AContext [] i_Contexts, Object [] i_Parameters, byte [] i_RawData )
    {
        // Categories are passed in Warning, OperationalIssue, LegacyEventLogEvent order, in a new
        // array per instance.
        super   (
                EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory [] { Warning.getInstance (), OperationalIssue.getInstance (), LegacyEventLogEvent.getInstance () }, 
                i_Contexts, 
                i_Parameters,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                i_RawData
                );
    }

    public FormatError ( AContext [] i_Contexts, Object [] i_Parameters  )
    {
        this ( i_Contexts, i_Parameters, null );
    }
    
    public FormatError (   Object [] i_Parameters  )
    {
        this ( (AContext []) null, i_Parameters,  null );
    }
    
    /**
     * Takes parameters and raw data but no contexts; null for both arguments is ambiguous among
     * the two-argument overloads and needs casts.
     */
    public FormatError (   Object [] i_Parameters, byte[]  i_RawData  )
    {
        this ( (AContext []) null, i_Parameters,  i_RawData  );
    }
    
    public FormatError (  AContext [] i_Contexts  )
    {
        this ( i_Contexts, (Object []) null,  null  );
    }
    
    public FormatError (  AContext [] i_Contexts, byte[]  i_RawData  )
    {
        this ( i_Contexts, (Object []) null,  i_RawData  );
    }
    
    public FormatError ( byte[]  i_RawData  )
    {
        this ( (AContext []) null, (Object []) null,  i_RawData  );
    }
}
