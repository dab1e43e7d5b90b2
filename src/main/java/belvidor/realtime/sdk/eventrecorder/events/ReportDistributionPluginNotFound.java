/*
 * Builds an AEventRecord for this event from fixed class data: the id, the "SystemInfo" support
 * interface, a parameter source table of Integer 0 and ExceptionContext.class, and the Warning and
 * OperationalIssue categories. Unlike the Error-category report events, it is filed under Warning.
 * Caller-supplied contexts, parameters and attachments pass through unchanged, with null for any
 * part left out. Every other constructor forwards to the three-argument constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class ReportDistributionPluginNotFound extends AEventRecord {

    /**
     * Integer 0 followed by the ExceptionContext class; the superclass receives the array as is.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 
               0
               
             , ExceptionContext.class 
    };

    /**
     * The top bit is set, so the int is negative: -2147483648 plus 0x20D7, which is 8407, gives
     * -2147475241.
     */
    public static final int    EVENT_ID          = 0x8000_20d7 ;
    public static final int    SUPPORT_ID        = getLowWord(EVENT_ID);

    /**
     * Null in both close arrays, so this record closes no event.
     */
    private static final int[] CLOSES            = null;
    private static final int[] CLOSES_SUPPORT_IDS= null;
    private static final String SUPPORT_INTERFACE = "SystemInfo";
    
    public ReportDistributionPluginNotFound( ) 
    {
        this((AContext[]) null, ( Object[]) null, (byte[]) null);
    }

    public ReportDistributionPluginNotFound(   AContext[] contexts,   Object[] parameters,  byte[] attachments)
    { 
        // Warning comes first in the category array, then OperationalIssue.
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
    
    public ReportDistributionPluginNotFound(AContext[] contexts,   Object[] parameters )
    {
       this(contexts, parameters, (byte[]) null );
    }
    
    /**
     * A literal null here is ambiguous with the byte[] overload, so the caller must cast it.
     */
    public ReportDistributionPluginNotFound(  Object[] parameters )
    {
        this((AContext[]) null, parameters, (byte[]) null );
    }

      
    public ReportDistributionPluginNotFound( Object[] parameters, byte[] attachments)
    {
        this((AContext[]) null, parameters, attachments);
    }

      
    /**
     * Any argument whose static type is AContext[] resolves here rather than to the Object[]
     * overload, because it is the more specific match.
     */
    public ReportDistributionPluginNotFound( AContext[] contexts)
    {
        this( contexts, (Object[]) null, (byte[]) null);
    }
    
    public ReportDistributionPluginNotFound(AContext[] contexts, byte[] attachments)
    {
        this( contexts, (Object[]) null,  attachments);
    }


    public ReportDistributionPluginNotFound(byte[] attachments)
    {
        this( (AContext[]) null, (Object[]) null,  attachments);
    }

   
}
