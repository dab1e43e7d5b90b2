/*
 * Builds one kind of event record with fixed metadata: each constructor delegates to the
 * three-argument form, the only one that calls the base class, passing this event's identifier,
 * support interface, derived support id, Warning and OperationalIssue categories and
 * parameter-source table. Caller-given contexts, parameters and raw bytes, null included, go
 * through untouched.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class EventDesensitizationDisabled extends AEventRecord
{
    /**
     * A Class entry and an int that autoboxes to Integer; the static array is shared by all
     * instances, so altering an entry would affect each of them.
     */
    private static final Object []  PARAM_SOURCES   =       {ApplicationContext.class, 0};
    public static final int         EVENT_ID        =       0x80000021;

    /**
     * Derived once at class initialization by the inherited getLowWord, so editing EVENT_ID also
     * changes this value.
     */
    public static final int         SUPPORT_ID      =       getLowWord (EVENT_ID);

    private static final int []     CLOSES          =       null;
    private static final int []     CLOSES_SUPPORT_IDS =    null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public EventDesensitizationDisabled ()
    {
        this ( (AContext []) null, (Object []) null, (byte []) null );
    }

    public EventDesensitizationDisabled ( AContext [] i_Contexts, Object [] i_Parameters, byte [] i_RawData )
    {
        // A fresh category array is built per instance, with Warning before OperationalIssue.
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

    public EventDesensitizationDisabled ( AContext [] i_Contexts, Object [] i_Parameters  )
    {
        this ( i_Contexts, i_Parameters, null );
    }
    
    /**
     * A bare null argument is ambiguous between this, the AContext[] and the byte[] overloads, so
     * callers must cast it.
     */
    public EventDesensitizationDisabled (   Object [] i_Parameters  )
    {
        this ( (AContext []) null, i_Parameters,  null );
    }
    
    public EventDesensitizationDisabled (   Object [] i_Parameters, byte[]  i_RawData  )
    {
        this ( (AContext []) null, i_Parameters,  i_RawData  );
    }
    
    public EventDesensitizationDisabled (  AContext [] i_Contexts  )
    {
        this ( i_Contexts, (Object []) null,  null  );
    }
    
    public EventDesensitizationDisabled (  AContext [] i_Contexts, byte[]  i_RawData  )
    {
        this ( i_Contexts, (Object []) null,  i_RawData  );
    }
    
    public EventDesensitizationDisabled ( byte[]  i_RawData  )
    {
        this ( (AContext []) null, (Object []) null,  i_RawData  );
    }
}
