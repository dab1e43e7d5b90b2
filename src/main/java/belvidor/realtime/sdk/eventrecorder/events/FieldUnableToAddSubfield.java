/*
 * Represents one error event record whose categories are the eventrecorder Error, SoftwareError
 * and LegacyEventLogEvent, and whose parameter-source table holds only integers. The overloads
 * differ just in which of contexts, parameters and raw data they take. Each replaces the rest with
 * null before delegating to the three-argument constructor, which passes everything to the base
 * class.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

public class FieldUnableToAddSubfield extends AEventRecord
{
    /**
     * Three int literals, each autoboxed to Integer, in an array shared by all instances.
     */
    private static final Object []  PARAM_SOURCES   =       {0, 1, 2};
    public static final int         EVENT_ID        =       0xC000012F;

    public static final int         SUPPORT_ID      =       getLowWord (EVENT_ID);

    private static final int []     CLOSES          =       null;
    private static final int []     CLOSES_SUPPORT_IDS =    null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public FieldUnableToAddSubfield ()
    {
        this ( (AContext []) null, (Object []) null, (byte []) null );
    }

    public FieldUnableToAddSubfield ( AContext [] i_Contexts, Object [] i_Parameters, byte [] i_RawData )
    {
        // The categories Error is written fully qualified because, with no import for it, the
        // simple name Error would resolve to java.lang.Error.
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

    public FieldUnableToAddSubfield ( AContext [] i_Contexts, Object [] i_Parameters  )
    {
        this ( i_Contexts, i_Parameters, null );
    }
    
    public FieldUnableToAddSubfield (   Object [] i_Parameters  )
    {
        this ( (AContext []) null, i_Parameters,  null );
    }
    
    /**
     * Passing null for both arguments does not compile without casts, as it matches this overload
     * and both AContext[] two-argument ones.
     */
    public FieldUnableToAddSubfield (   Object [] i_Parameters, byte[]  i_RawData  )
    {
        this ( (AContext []) null, i_Parameters,  i_RawData  );
    }
    
    public FieldUnableToAddSubfield (  AContext [] i_Contexts  )
    {
        this ( i_Contexts, (Object []) null,  null  );
    }
    
    public FieldUnableToAddSubfield (  AContext [] i_Contexts, byte[]  i_RawData  )
    {
        this ( i_Contexts, (Object []) null,  i_RawData  );
    }
    
    public FieldUnableToAddSubfield ( byte[]  i_RawData  )
    {
        this ( (AContext []) null, (Object []) null,  i_RawData  );
    }
}
