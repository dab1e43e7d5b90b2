/*
 * Supplies fixed metadata for one error event record and lets callers choose how much runtime data
 * to attach. Each overload substitutes null for the inputs it lacks and delegates to the
 * three-argument constructor. That constructor passes the identifier, support interface, derived
 * support id, the Error, SoftwareError and LegacyEventLogEvent categories, a two-entry
 * parameter-source table and the caller's values to the base class.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

public class FieldUnableToPutSubfield extends AEventRecord
{
    /**
     * Two autoboxed Integer entries in a static array that all instances share.
     */
    private static final Object []  PARAM_SOURCES   =       {0, 1};
    /**
     * This literal exceeds Integer.MAX_VALUE, so the stored int is negative.
     */
    public static final int         EVENT_ID        =       0xC0000131;

    public static final int         SUPPORT_ID      =       getLowWord (EVENT_ID);

    /**
     * Both close arrays stay null and reach the base constructor unchanged.
     */
    private static final int []     CLOSES          =       null;
    private static final int []     CLOSES_SUPPORT_IDS =    null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public FieldUnableToPutSubfield ()
    {
        this ( (AContext []) null, (Object []) null, (byte []) null );
    }

    public FieldUnableToPutSubfield ( AContext [] i_Contexts, Object [] i_Parameters, byte [] i_RawData )
    {
        super   (
                EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory [] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance (), SoftwareError.getInstance (), LegacyEventLogEvent.getInstance () }, 
                i_Contexts, 
                i_Parameters,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                i_RawData
                );
    }

    public FieldUnableToPutSubfield ( AContext [] i_Contexts, Object [] i_Parameters  )
    {
        this ( i_Contexts, i_Parameters, null );
    }
    
    /**
     * A caller holding an AContext[] reaches the contexts-only overload instead, because the more
     * specific array type wins overload resolution.
     */
    public FieldUnableToPutSubfield (   Object [] i_Parameters  )
    {
        this ( (AContext []) null, i_Parameters,  null );
    }
    
    public FieldUnableToPutSubfield (   Object [] i_Parameters, byte[]  i_RawData  )
    {
        this ( (AContext []) null, i_Parameters,  i_RawData  );
    }
    
    public FieldUnableToPutSubfield (  AContext [] i_Contexts  )
    {
        this ( i_Contexts, (Object []) null,  null  );
    }
    
    public FieldUnableToPutSubfield (  AContext [] i_Contexts, byte[]  i_RawData  )
    {
        this ( i_Contexts, (Object []) null,  i_RawData  );
    }
    
    public FieldUnableToPutSubfield ( byte[]  i_RawData  )
    {
        this ( (AContext []) null, (Object []) null,  i_RawData  );
    }
}
