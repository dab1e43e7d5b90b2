/*
 * Builds an AEventRecord for this event with the fixed id, the "SystemInfo" support interface, the
 * Error and OperationalIssue categories and a parameter source table of Integer 0 and the
 * ExceptionContext class. The caller provides contexts, parameters and attachments in whichever
 * combination a constructor accepts. The shorter constructors fill the absent parts with null and
 * forward to the three-argument one, which alone calls super.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class ReportGenerationInitFailed extends AEventRecord {

    /**
     * Holds Integer 0, then ExceptionContext.class, both passed to AEventRecord next to the
     * caller's parameters.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 
               0
               
             , ExceptionContext.class 
    };

    /**
     * Negative as an int: 0xC000_0000 is -1073741824, and adding 0x20D3, which is 8403, gives
     * -1073733421.
     */
    public static final int    EVENT_ID          = 0xc000_20d3 ;
    public static final int    SUPPORT_ID        = getLowWord(EVENT_ID);

    /**
     * Null close arrays mean this record does not close another event.
     */
    private static final int[] CLOSES            = null;
    private static final int[] CLOSES_SUPPORT_IDS= null;
    private static final String SUPPORT_INTERFACE = "SystemInfo";
    
    public ReportGenerationInitFailed( ) 
    {
        this((AContext[]) null, ( Object[]) null, (byte[]) null);
    }

    public ReportGenerationInitFailed(   AContext[] contexts,   Object[] parameters,  byte[] attachments)
    { 
        // The class data comes before the caller's contexts, parameters and attachments, in the
        // superclass's parameter order.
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
    
    public ReportGenerationInitFailed(AContext[] contexts,   Object[] parameters )
    {
       this(contexts, parameters, (byte[]) null );
    }
    
    /**
     * A bare null will not compile here, because the byte[] overload is equally applicable, so the
     * caller must cast it.
     */
    public ReportGenerationInitFailed(  Object[] parameters )
    {
        this((AContext[]) null, parameters, (byte[]) null );
    }

      
    public ReportGenerationInitFailed( Object[] parameters, byte[] attachments)
    {
        this((AContext[]) null, parameters, attachments);
    }

      
    /**
     * An argument statically typed AContext[] lands here rather than in the Object[] overload,
     * because overloads are resolved by the most specific type.
     */
    public ReportGenerationInitFailed( AContext[] contexts)
    {
        this( contexts, (Object[]) null, (byte[]) null);
    }
    
    public ReportGenerationInitFailed(AContext[] contexts, byte[] attachments)
    {
        this( contexts, (Object[]) null,  attachments);
    }


    public ReportGenerationInitFailed(byte[] attachments)
    {
        this( (AContext[]) null, (Object[]) null,  attachments);
    }

   
}
