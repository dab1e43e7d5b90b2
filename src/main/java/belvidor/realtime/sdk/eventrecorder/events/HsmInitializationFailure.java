/*
 * Provides a preset error event record with categories Error, ConfigurationError and
 * LegacyEventLogEvent and a constant support interface string. Its no-argument and partial
 * constructors fill absent contexts, parameters or raw data with null. They then delegate to the
 * three-argument constructor, which is the only one to call the base class.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class HsmInitializationFailure extends AEventRecord
{
    /**
     * Three int literals autoboxed to Integer, held in one static array used by every instance.
     */
    private static final Object [] PARAM_SOURCES     =       {0, 1, 2};
    public static final int        EVENT_ID          =       0xC00005E6;

    /**
     * Computed at class initialization from EVENT_ID by the inherited getLowWord.
     */
    public static final int        SUPPORT_ID        =       getLowWord (EVENT_ID);

    private static final int []    CLOSES            =       null;
    private static final int []    CLOSES_SUPPORT_IDS =      null;

    /**
     * Every instance reports this same support interface, as no constructor here accepts one.
     */
    private static final String SUPPORT_INTERFACE = "HSM Load Balancer";

    public HsmInitializationFailure ()
    {
        this ( (AContext []) null, (Object []) null, (byte []) null );
    }

    public HsmInitializationFailure ( AContext [] i_Contexts, Object [] i_Parameters, byte [] i_RawData )
    {
        // The categories Error is named in full because the simple name Error would mean
        // java.lang.Error in this file.
        super   (
                EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory [] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance (), ConfigurationError.getInstance (), LegacyEventLogEvent.getInstance () }, 
                i_Contexts, 
                i_Parameters,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                i_RawData
                );
    }

    public HsmInitializationFailure ( AContext [] i_Contexts, Object [] i_Parameters  )
    {
        this ( i_Contexts, i_Parameters, null );
    }
    
    public HsmInitializationFailure (   Object [] i_Parameters  )
    {
        this ( (AContext []) null, i_Parameters,  null );
    }
    
    public HsmInitializationFailure (   Object [] i_Parameters, byte[]  i_RawData  )
    {
        this ( (AContext []) null, i_Parameters,  i_RawData  );
    }
    
    public HsmInitializationFailure (  AContext [] i_Contexts  )
    {
        this ( i_Contexts, (Object []) null,  null  );
    }
    
    public HsmInitializationFailure (  AContext [] i_Contexts, byte[]  i_RawData  )
    {
        this ( i_Contexts, (Object []) null,  i_RawData  );
    }
    
    /**
     * A single null argument matches several one-argument overloads, so it needs a byte[] cast to
     * land here.
     */
    public HsmInitializationFailure ( byte[]  i_RawData  )
    {
        this ( (AContext []) null, (Object []) null,  i_RawData  );
    }
}
