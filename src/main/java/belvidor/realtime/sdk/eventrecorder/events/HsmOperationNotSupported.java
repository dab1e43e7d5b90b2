/*
 * Fixes the metadata of one error event record, categorised Error, OperationalIssue and
 * LegacyEventLogEvent, and lets callers attach runtime data in any combination. Every overload
 * forwards to the three-argument constructor, the single caller of the base constructor, passing
 * null for any omitted contexts, parameters or raw data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class HsmOperationNotSupported extends AEventRecord
{
    /**
     * One autoboxed Integer in a static array shared by all instances.
     */
    private static final Object []  PARAM_SOURCES   =       {0};
    public static final int         EVENT_ID        =       0xC00000CF;

    /**
     * Derived from EVENT_ID once, at class initialization, through the inherited getLowWord.
     */
    public static final int         SUPPORT_ID      =       getLowWord (EVENT_ID);

    private static final int []     CLOSES          =       null;
    private static final int []     CLOSES_SUPPORT_IDS =    null;

    private static final String SUPPORT_INTERFACE = "MCM Server";

    public HsmOperationNotSupported ()
    {
        this ( (AContext []) null, (Object []) null, (byte []) null );
    }

    public HsmOperationNotSupported ( AContext [] i_Contexts, Object [] i_Parameters, byte [] i_RawData )
    {
        // Error here is the eventrecorder category, written in full so it is not read as
        // java.lang.Error.
        super   (
                EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory [] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance (), OperationalIssue.getInstance (), LegacyEventLogEvent.getInstance () }, 
                i_Contexts, 
                i_Parameters,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                i_RawData
                );
    }

    public HsmOperationNotSupported ( AContext [] i_Contexts, Object [] i_Parameters  )
    {
        this ( i_Contexts, i_Parameters, null );
    }
    
    public HsmOperationNotSupported (   Object [] i_Parameters  )
    {
        this ( (AContext []) null, i_Parameters,  null );
    }
    
    public HsmOperationNotSupported (   Object [] i_Parameters, byte[]  i_RawData  )
    {
        this ( (AContext []) null, i_Parameters,  i_RawData  );
    }
    
    public HsmOperationNotSupported (  AContext [] i_Contexts  )
    {
        this ( i_Contexts, (Object []) null,  null  );
    }
    
    public HsmOperationNotSupported (  AContext [] i_Contexts, byte[]  i_RawData  )
    {
        this ( i_Contexts, (Object []) null,  i_RawData  );
    }
    
    /**
     * Reached only with an argument of static type byte[]; a bare null needs a cast because
     * several one-argument overloads match.
     */
    public HsmOperationNotSupported ( byte[]  i_RawData  )
    {
        this ( (AContext []) null, (Object []) null,  i_RawData  );
    }
}
