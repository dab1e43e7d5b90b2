/*
 * Defines a Transaction Manager event record tagged with the Warning, OperationalIssue and
 * LegacyEventLogEvent categories. Every constructor funnels into the three-argument one. That
 * constructor passes AEventRecord the fixed event and support ids, the category list, the
 * parameter-source table and null close lists, together with whatever context, detail and data the
 * caller gave. Any piece the caller leaves out arrives as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrFieldInvalid extends AEventRecord
{
    /**
     * Holds two context class literals followed by the boxed integers 0 and 1, in the order
     * AEventRecord receives them. The array is static and shared, so changing an element would
     * change it for every instance.
     */
    private static final Object[] PARAM_SOURCES = {
        MessageContext.class, NodeContext.class, 0, 1,};

    public static final int EVENT_ID = -2147478539;
    /**
     * Computed once at class initialization by passing EVENT_ID to AEventRecord.getLowWord, so it
     * follows EVENT_ID automatically if that constant is edited.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord( EVENT_ID );
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
    
    public TranmgrFieldInvalid()
    {
        this( ( AContext[] )null, ( Object[] )null, ( byte[] )null );
    }

    public TranmgrFieldInvalid( AContext[] context, Object[] detail, byte[] data )
    {
        // Builds a fresh category array for each instance. The categories keep the order written
        // here.
        super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
        { 
            Warning.getInstance(),
            OperationalIssue.getInstance(),
            LegacyEventLogEvent.getInstance()
        }, context, detail, PARAM_SOURCES, 
        CLOSES, CLOSES_SUPPORT_IDS, data );
    }
    
    //-- SPECIALIZED CONSTRUCTORS --//    
    public TranmgrFieldInvalid( AContext[] context, Object[] detail )  
    { 
        this( context, detail, ( byte[] )null ); 
    }
    
    public TranmgrFieldInvalid( Object[] detail )  
    { 
        this( ( AContext[] )null, detail, ( byte[] )null ); 
    }
    
    public TranmgrFieldInvalid( Object[] detail, byte[] data )  
    { 
        this( ( AContext[] )null, detail, data ); 
    }

    /**
     * A caller holding an AContext[] lands here rather than in the Object[] overload, because
     * AContext[] is the more specific array type. A bare null argument is ambiguous against the
     * byte[] overload and needs a cast.
     */
    public TranmgrFieldInvalid( AContext[] context )  
    { 
        this( context, ( Object[] )null, ( byte[] )null ); 
    }

    public TranmgrFieldInvalid( AContext[] context, byte[] data )  
    { 
        this( context, ( Object[] )null, data ); 
    }

    public TranmgrFieldInvalid( byte[] data ) 
    { 
        this( ( AContext[] )null, ( Object[] )null, data ); 
    }
} // End of TranmgrFieldInvalid //
