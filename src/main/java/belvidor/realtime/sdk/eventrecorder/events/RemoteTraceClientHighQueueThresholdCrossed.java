/*
 * Builds an AEventRecord for this event from fixed class data: the event id, the "RealtimeSDK"
 * support interface, the Warning and OperationalState categories and a two-entry parameter source
 * table. The caller supplies only the contexts, parameters and attachments. Every convenience
 * constructor forwards to the three-argument constructor and fills the parts it omits with null,
 * so that constructor is the single path to the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * Closed By: RemoteTraceClientLowQueueThresholdCrossed
 */
public class RemoteTraceClientHighQueueThresholdCrossed extends AEventRecord {

    /**
     * Holds the Integer values 0 and 1 and is passed to the superclass next to the caller's
     * parameters; AEventRecord decides what the entries mean, so a change in their count or order
     * changes what the superclass receives.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 
               0 
              ,1  
                
    };

    /**
     * The top bit is set, so as an int this is negative: 0x8000_0000 is -2147483648 and 0x232A
     * adds 9002, giving -2147474646; being a compile-time constant, other classes read it without
     * initializing this one.
     */
    public static final int    EVENT_ID          = 0x8000_232A;
    /**
     * Computed at run time by getLowWord, so unlike EVENT_ID it is not inlined, and reading it
     * from another class runs this class's static initialization.
     */
    public static final int    SUPPORT_ID        = getLowWord(EVENT_ID);

    /**
     * Null in both arrays means this record names no event that it closes.
     */
    private static final int[] CLOSES            = null;                          
    private static final int[] CLOSES_SUPPORT_IDS= null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    

    public RemoteTraceClientHighQueueThresholdCrossed()
    {
        this( ( AContext[]) null, (  Object[]) null, ( byte[]) null);
    }

    public RemoteTraceClientHighQueueThresholdCrossed(  AContext[] contexts,   Object[] parameters,   byte[] attachments)
    { 
        // A new category array is built for each instance, with Warning listed before
        // OperationalState.
        super(EVENT_ID,
              SUPPORT_INTERFACE,                                  
              SUPPORT_ID ,                                                                                            
              new ACategory[] {
                                       belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance()             
                                      ,belvidor.realtime.sdk.eventrecorder.categories.OperationalState.getInstance()                 
                                   
                              }     
             ,contexts
             ,parameters 
             ,PARAM_SOURCES
             ,CLOSES
             ,CLOSES_SUPPORT_IDS
             ,attachments
            ); 
    }
    

    public RemoteTraceClientHighQueueThresholdCrossed(AContext[] contexts,   Object[] parameters )
    {
       this(contexts, parameters, (byte[]) null );
    }


    /**
     * A bare null argument cannot pick among the one-argument overloads, because the AContext[]
     * and byte[] versions are both applicable, so callers must cast it.
     */
    public RemoteTraceClientHighQueueThresholdCrossed(  Object[] parameters )
    {
        this((AContext[]) null, parameters, (byte[]) null );
    }

      
    public RemoteTraceClientHighQueueThresholdCrossed( Object[] parameters, byte[] attachments )
    {
        this((AContext[]) null, parameters, attachments);
    }

      
    /**
     * An AContext[] argument selects this overload over the Object[] one, because AContext[] is
     * the more specific array type; only the static type counts.
     */
    public RemoteTraceClientHighQueueThresholdCrossed( AContext[] contexts)
    {
        this( contexts, (Object[]) null, (byte[]) null);
    }
    

    public RemoteTraceClientHighQueueThresholdCrossed(AContext[] contexts, byte[] attachments )
    {
        this( contexts, (Object[]) null,  attachments);
    }


    public RemoteTraceClientHighQueueThresholdCrossed(byte[] attachments)
    {
        this( ( AContext[]) null, (Object[]) null,  attachments);
    }

    
}
