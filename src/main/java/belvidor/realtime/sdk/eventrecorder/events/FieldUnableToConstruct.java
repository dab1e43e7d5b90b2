/*
 * Creates a single-kind error event record, and the three-argument constructor is the only path to
 * the base class. It always supplies this event's identifier, support interface and derived
 * support id, the Error, SoftwareError and LegacyEventLogEvent categories, a one-entry
 * parameter-source table and null close arrays. The other overloads only choose which inputs
 * become null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

public class FieldUnableToConstruct extends AEventRecord
{
    /**
     * A one-element array holding an autoboxed Integer, shared across every instance.
     */
    private static final Object []  PARAM_SOURCES   =       {0};
    public static final int         EVENT_ID        =       0xC0000130;

    /**
     * Set once during class initialization from EVENT_ID through the inherited getLowWord.
     */
    public static final int         SUPPORT_ID      =       getLowWord (EVENT_ID);

    private static final int []     CLOSES          =       null;
    private static final int []     CLOSES_SUPPORT_IDS =    null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public FieldUnableToConstruct ()
    {
        this ( (AContext []) null, (Object []) null, (byte []) null );
    }

    public FieldUnableToConstruct ( AContext [] i_Contexts, Object [] i_Parameters, byte [] i_RawData )
    {
        // The category array is allocated anew per construction, in Error, SoftwareError,
        // LegacyEventLogEvent order.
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

    public FieldUnableToConstruct ( AContext [] i_Contexts, Object [] i_Parameters  )
    {
        this ( i_Contexts, i_Parameters, null );
    }
    
    public FieldUnableToConstruct (   Object [] i_Parameters  )
    {
        this ( (AContext []) null, i_Parameters,  null );
    }
    
    public FieldUnableToConstruct (   Object [] i_Parameters, byte[]  i_RawData  )
    {
        this ( (AContext []) null, i_Parameters,  i_RawData  );
    }
    
    public FieldUnableToConstruct (  AContext [] i_Contexts  )
    {
        this ( i_Contexts, (Object []) null,  null  );
    }
    
    public FieldUnableToConstruct (  AContext [] i_Contexts, byte[]  i_RawData  )
    {
        this ( i_Contexts, (Object []) null,  i_RawData  );
    }
    
    /**
     * A single null argument is ambiguous among the one-argument overloads, so callers must cast
     * it to byte[] to reach this one.
     */
    public FieldUnableToConstruct ( byte[]  i_RawData  )
    {
        this ( (AContext []) null, (Object []) null,  i_RawData  );
    }
}
