/*
 * Builds an AEventRecord for this event from the class's fixed id, the "SystemInfo" support
 * interface, the Error and OperationalIssue categories and a parameter source table of Integer 0
 * and ExceptionContext.class. Contexts, parameters and attachments come from the caller. The eight
 * constructors cover the combinations of those three parts and all reach the three-argument
 * constructor, which substitutes nothing itself: missing parts arrive as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class ReportDistributionInitFailed extends AEventRecord {

    /**
     * Holds Integer 0 first and the ExceptionContext class second; AEventRecord interprets both.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 
               0
               
             , ExceptionContext.class 
    };

    /**
     * 0xC000_0000 is -1073741824 as an int, and 0x20D4, which is 8404, brings it to -1073733420.
     */
    public static final int    EVENT_ID          = 0xc000_20d4 ;
    public static final int    SUPPORT_ID        = getLowWord(EVENT_ID);

    /**
     * Both close arrays are null, so this record closes no other event.
     */
    private static final int[] CLOSES            = null;
    private static final int[] CLOSES_SUPPORT_IDS= null;
    private static final String SUPPORT_INTERFACE = "SystemInfo";
    
    public ReportDistributionInitFailed( ) 
    {
        this((AContext[]) null, ( Object[]) null, (byte[]) null);
    }

    public ReportDistributionInitFailed(   AContext[] contexts,   Object[] parameters,  byte[] attachments)
    { 
        // Passes the fixed class data before the caller's parts, in the order the superclass
        // constructor expects.
        super(EVENT_ID,
                SUPPORT_INTERFACE,                                  
              SUPPORT_ID ,                                                                                            
              new ACategory[] {
                                   belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance()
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
    
    public ReportDistributionInitFailed(AContext[] contexts,   Object[] parameters )
    {
       this(contexts, parameters, (byte[]) null );
    }
    
    /**
     * Calling it with a bare null will not compile, because the byte[] overload fits equally well,
     * so cast the null.
     */
    public ReportDistributionInitFailed(  Object[] parameters )
    {
        this((AContext[]) null, parameters, (byte[]) null );
    }

      
    public ReportDistributionInitFailed( Object[] parameters, byte[] attachments)
    {
        this((AContext[]) null, parameters, attachments);
    }

      
    /**
     * Picked instead of the Object[] overload when the argument is statically an AContext[],
     * because overloads are resolved by the most specific type.
     */
    public ReportDistributionInitFailed( AContext[] contexts)
    {
        this( contexts, (Object[]) null, (byte[]) null);
    }
    
    public ReportDistributionInitFailed(AContext[] contexts, byte[] attachments)
    {
        this( contexts, (Object[]) null,  attachments);
    }


    public ReportDistributionInitFailed(byte[] attachments)
    {
        this( (AContext[]) null, (Object[]) null,  attachments);
    }

   
}
