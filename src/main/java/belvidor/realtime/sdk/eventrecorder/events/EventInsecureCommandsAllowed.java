/*
 * Defines a fixed event record tagged Warning and OperationalIssue. Every overload fills missing
 * contexts, parameters or raw data with null and forwards to the three-argument constructor, which
 * alone calls the base constructor with the event identifier, support interface, derived support
 * id, parameter-source table and two null close arrays. The class holds no instance state of its
 * own.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class EventInsecureCommandsAllowed extends AEventRecord
{
    private static final Object []  PARAM_SOURCES   =       {ApplicationContext.class, 0};
    /**
     * As a Java int this literal is negative, since it exceeds Integer.MAX_VALUE.
     */
    public static final int         EVENT_ID        =       0x80000022;

    /**
     * Computed from EVENT_ID when the class initializes, via the inherited getLowWord.
     */
    public static final int         SUPPORT_ID      =       getLowWord (EVENT_ID);

    /**
     * Both close arrays are null and are handed to the base constructor as null.
     */
    private static final int []     CLOSES          =       null;
    private static final int []     CLOSES_SUPPORT_IDS =    null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public EventInsecureCommandsAllowed ()
    {
        this ( (AContext []) null, (Object []) null, (byte []) null );
    }

    public EventInsecureCommandsAllowed ( AContext [] i_Contexts, Object [] i_Parameters, byte [] i_RawData )
    {
        super   (
                EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory [] { Warning.getInstance (), OperationalIssue.getInstance () }, 
                i_Contexts, 
                i_Parameters,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                i_RawData
                );
    }

    public EventInsecureCommandsAllowed ( AContext [] i_Contexts, Object [] i_Parameters  )
    {
        this ( i_Contexts, i_Parameters, null );
    }
    
    /**
     * An argument typed AContext[] resolves to the contexts-only overload, since AContext[] is a
     * subtype of Object[] and therefore more specific.
     */
    public EventInsecureCommandsAllowed (   Object [] i_Parameters  )
    {
        this ( (AContext []) null, i_Parameters,  null );
    }
    
    public EventInsecureCommandsAllowed (   Object [] i_Parameters, byte[]  i_RawData  )
    {
        this ( (AContext []) null, i_Parameters,  i_RawData  );
    }
    
    public EventInsecureCommandsAllowed (  AContext [] i_Contexts  )
    {
        this ( i_Contexts, (Object []) null,  null  );
    }
    
    public EventInsecureCommandsAllowed (  AContext [] i_Contexts, byte[]  i_RawData  )
    {
        this ( i_Contexts, (Object []) null,  i_RawData  );
    }
    
    public EventInsecureCommandsAllowed ( byte[]  i_RawData  )
    {
        this ( (AContext []) null, (Object []) null,  i_RawData  );
    }
}
