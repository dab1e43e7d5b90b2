/*
 * Builds an AEventRecord for this event from fixed class data: the event id, the "RealtimeSDK"
 * support interface, the Informational and OperationalState categories and a one-entry parameter
 * source table. It also passes a closes list naming RemoteTraceClientHighQueueThresholdCrossed by
 * its EVENT_ID and its SUPPORT_ID. All the shorter constructors forward to the three-argument one
 * with null for the parts they leave out.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * Closes: RemoteTraceClientHighQueueThresholdCrossed
 */
public class RemoteTraceClientLowQueueThresholdCrossed extends AEventRecord {

    /**
     * One Integer entry, 0, handed to the superclass with the parameters; its meaning is resolved
     * in AEventRecord.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 
               0   
    };

    /**
     * A positive int, 0x4000_0000 being 1073741824 plus 0x232B, which is 9003, giving 1073750827.
     */
    public static final int    EVENT_ID          = 0x4000_232B;
    public static final int    SUPPORT_ID        = getLowWord(EVENT_ID);

    /**
     * High's EVENT_ID is a compile-time constant, so this entry is inlined and does not load that
     * class on its own.
     */
    private static final int[] CLOSES            = new int[] { RemoteTraceClientHighQueueThresholdCrossed.EVENT_ID}; 
    /**
     * High's SUPPORT_ID is computed at run time, so reading it initializes that class first; entry
     * i here and entry i in CLOSES describe the same closed event, so edit both arrays together.
     */
    private static final int[] CLOSES_SUPPORT_IDS= new int[] { RemoteTraceClientHighQueueThresholdCrossed.SUPPORT_ID}; 
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    

    public RemoteTraceClientLowQueueThresholdCrossed()
    {
        this( ( AContext[]) null, (  Object[]) null, ( byte[]) null);
    }

    public RemoteTraceClientLowQueueThresholdCrossed(  AContext[] contexts,   Object[] parameters,   byte[] attachments)
    { 
        // Informational here, where the event listed in CLOSES uses Warning; both share
        // OperationalState.
        super(EVENT_ID,
              SUPPORT_INTERFACE,                                  
              SUPPORT_ID ,                                                                                            
              new ACategory[] {
                                       belvidor.realtime.sdk.eventrecorder.categories.Informational.getInstance()             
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
    

    public RemoteTraceClientLowQueueThresholdCrossed(AContext[] contexts,   Object[] parameters )
    {
       this(contexts, parameters, (byte[]) null );
    }


    /**
     * Passing a bare null here does not compile, because it fits the AContext[] and byte[]
     * overloads equally, so the caller must cast it to Object[].
     */
    public RemoteTraceClientLowQueueThresholdCrossed(  Object[] parameters )
    {
        this((AContext[]) null, parameters, (byte[]) null );
    }

      
    public RemoteTraceClientLowQueueThresholdCrossed( Object[] parameters, byte[] attachments )
    {
        this((AContext[]) null, parameters, attachments);
    }

      
    public RemoteTraceClientLowQueueThresholdCrossed( AContext[] contexts)
    {
        this( contexts, (Object[]) null, (byte[]) null);
    }
    

    public RemoteTraceClientLowQueueThresholdCrossed(AContext[] contexts, byte[] attachments )
    {
        this( contexts, (Object[]) null,  attachments);
    }


    public RemoteTraceClientLowQueueThresholdCrossed(byte[] attachments)
    {
        this( ( AContext[]) null, (Object[]) null,  attachments);
    }

    
}
