/*
 * Builds an AEventRecord for this event from class data: the fixed id, the "SystemInfo" support
 * interface, the Warning and OperationalIssue categories and a parameter source table of Integer 0
 * and the ExceptionContext class. The caller's contexts, parameters and attachments are passed on
 * as given, and any omitted part becomes null. Each convenience constructor delegates to the
 * three-argument constructor, which is the only one calling super.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class ReportGenerationPluginNotFound extends AEventRecord {

    /**
     * Integer 0 first, ExceptionContext.class second; AEventRecord decides how these entries are
     * used.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 
               0
               
             , ExceptionContext.class 
    };

    /**
     * The top bit is set, so the int is negative: -2147483648 plus 0x20D6, which is 8406, gives
     * -2147475242.
     */
    public static final int    EVENT_ID          = 0x8000_20d6 ;
    public static final int    SUPPORT_ID        = getLowWord(EVENT_ID);

    /**
     * Both close arrays are null, so this record closes no other event.
     */
    private static final int[] CLOSES            = null;
    private static final int[] CLOSES_SUPPORT_IDS= null;
    private static final String SUPPORT_INTERFACE = "SystemInfo";
    
    public ReportGenerationPluginNotFound( ) 
    {
        this((AContext[]) null, ( Object[]) null, (byte[]) null);
    }

    public ReportGenerationPluginNotFound(   AContext[] contexts,   Object[] parameters,  byte[] attachments)
    { 
        // Warning, not Error, is the first category, followed by OperationalIssue.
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
    
    public ReportGenerationPluginNotFound(AContext[] contexts,   Object[] parameters )
    {
       this(contexts, parameters, (byte[]) null );
    }
    
    /**
     * A literal null is ambiguous between this overload and the byte[] one, so it must be cast.
     */
    public ReportGenerationPluginNotFound(  Object[] parameters )
    {
        this((AContext[]) null, parameters, (byte[]) null );
    }

      
    public ReportGenerationPluginNotFound( Object[] parameters, byte[] attachments)
    {
        this((AContext[]) null, parameters, attachments);
    }

      
    /**
     * Chosen over the Object[] overload when the argument's static type is AContext[], the more
     * specific array type.
     */
    public ReportGenerationPluginNotFound( AContext[] contexts)
    {
        this( contexts, (Object[]) null, (byte[]) null);
    }
    
    public ReportGenerationPluginNotFound(AContext[] contexts, byte[] attachments)
    {
        this( contexts, (Object[]) null,  attachments);
    }


    public ReportGenerationPluginNotFound(byte[] attachments)
    {
        this( (AContext[]) null, (Object[]) null,  attachments);
    }

   
}
