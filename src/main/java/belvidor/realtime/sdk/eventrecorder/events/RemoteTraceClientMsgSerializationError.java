/*
 * Builds an AEventRecord for this event from fixed class data: the event id, the "RealtimeSDK"
 * support interface, the Warning and OperationalIssue categories and a parameter source table
 * whose only entry is a class object. The caller supplies contexts, parameters and attachments,
 * and any part left out becomes null. The convenience constructors all end in the three-argument
 * constructor, which alone calls the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class RemoteTraceClientMsgSerializationError extends AEventRecord {

    /**
     * The single entry is the ExceptionContext class itself rather than an Integer, as used by the
     * queue-threshold events; the array type is Object[], so both kinds fit.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 
               ExceptionContext.class 
          
    };

    /**
     * Negative as an int: -2147483648 for 0x8000_0000 plus 9005 for 0x232D gives -2147474643.
     */
    public static final int    EVENT_ID          = 0x8000_232D;
    public static final int    SUPPORT_ID        = getLowWord(EVENT_ID);

    /**
     * Both close arrays are null, so this record closes no other event.
     */
    private static final int[] CLOSES            = null;                          
    private static final int[] CLOSES_SUPPORT_IDS= null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    

    public RemoteTraceClientMsgSerializationError()
    {
        this( ( AContext[]) null, (  Object[]) null, ( byte[]) null);
    }

    public RemoteTraceClientMsgSerializationError(  AContext[] contexts,   Object[] parameters,   byte[] attachments)
    { 
        // The categories are fixed per class; the order is Warning, then OperationalIssue.
        super(EVENT_ID,
              SUPPORT_INTERFACE,                                  
              SUPPORT_ID ,                                                                                            
              new ACategory[] {
                                       belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance()             
                                      ,belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance()                 
                                   
                              }     
             ,contexts
             ,parameters 
             ,PARAM_SOURCES
             ,CLOSES
             ,CLOSES_SUPPORT_IDS
             ,attachments
            ); 
    }
    

    public RemoteTraceClientMsgSerializationError(AContext[] contexts,   Object[] parameters )
    {
       this(contexts, parameters, (byte[]) null );
    }


    /**
     * An Object[] argument lands here, but one whose static type is AContext[] goes to the
     * contexts overload instead, because that type is more specific.
     */
    public RemoteTraceClientMsgSerializationError(  Object[] parameters )
    {
        this((AContext[]) null, parameters, (byte[]) null );
    }

      
    public RemoteTraceClientMsgSerializationError( Object[] parameters, byte[] attachments )
    {
        this((AContext[]) null, parameters, attachments);
    }

      
    /**
     * A literal null cannot be passed to the one-argument constructors without a cast, because the
     * AContext[] and byte[] overloads are equally applicable.
     */
    public RemoteTraceClientMsgSerializationError( AContext[] contexts)
    {
        this( contexts, (Object[]) null, (byte[]) null);
    }
    

    public RemoteTraceClientMsgSerializationError(AContext[] contexts, byte[] attachments )
    {
        this( contexts, (Object[]) null,  attachments);
    }


    public RemoteTraceClientMsgSerializationError(byte[] attachments)
    {
        this( ( AContext[]) null, (Object[]) null,  attachments);
    }

    
}
