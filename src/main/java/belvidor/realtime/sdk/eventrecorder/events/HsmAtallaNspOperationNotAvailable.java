/*
 * Builds one error event record whose support interface is chosen by the caller rather than fixed.
 * Every constructor takes that string first and forwards it to the four-argument constructor,
 * setting any missing contexts, parameters or raw data to null. That constructor alone calls the
 * base class, adding the event identifier, derived support id, the Error, ConfigurationError and
 * LegacyEventLogEvent categories, a three-entry parameter-source table and null close arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class HsmAtallaNspOperationNotAvailable extends AEventRecord
{
    /**
     * Three autoboxed Integer entries, shared by all instances.
     */
    private static final Object []  PARAM_SOURCES   =       {0, 1, 2};
    public static final int         EVENT_ID        =       0xC00000D3;

    public static final int         SUPPORT_ID      =       getLowWord (EVENT_ID);

    private static final int []     CLOSES          =       null;
    private static final int []     CLOSES_SUPPORT_IDS =    null;

    /**
     * There is no no-argument constructor, so every instance needs a support interface string,
     * which is forwarded as given, null included.
     */
    public HsmAtallaNspOperationNotAvailable ( String i_SupportInterface, AContext [] i_Contexts, Object [] i_Parameters, byte [] i_RawData )
    {
        super   (
                EVENT_ID, 
                i_SupportInterface, 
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

    public HsmAtallaNspOperationNotAvailable ( String i_SupportInterface, AContext [] i_Contexts, Object [] i_Parameters  )
    {
        this ( i_SupportInterface, i_Contexts, i_Parameters, null );
    }
    
    /**
     * With a String first, a null second argument is still ambiguous between the Object[],
     * AContext[] and byte[] two-argument overloads and must be cast.
     */
    public HsmAtallaNspOperationNotAvailable (  String i_SupportInterface, Object [] i_Parameters  )
    {
        this ( i_SupportInterface, (AContext []) null, i_Parameters,  null );
    }
    
    public HsmAtallaNspOperationNotAvailable (  String i_SupportInterface, Object [] i_Parameters, byte[]  i_RawData  )
    {
        this ( i_SupportInterface, (AContext []) null, i_Parameters,  i_RawData  );
    }
    
    public HsmAtallaNspOperationNotAvailable (  String i_SupportInterface, AContext [] i_Contexts  )
    {
        this ( i_SupportInterface, i_Contexts, (Object []) null,  null  );
    }
    
    public HsmAtallaNspOperationNotAvailable (  String i_SupportInterface, AContext [] i_Contexts, byte[]  i_RawData  )
    {
        this ( i_SupportInterface, i_Contexts, (Object []) null,  i_RawData  );
    }
    
    public HsmAtallaNspOperationNotAvailable ( String i_SupportInterface, byte[]  i_RawData  )
    {
        this ( i_SupportInterface, (AContext []) null, (Object []) null,  i_RawData  );
    }
}
