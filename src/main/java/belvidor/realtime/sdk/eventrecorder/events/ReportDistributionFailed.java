/*
 * Builds an AEventRecord for this event under the "SystemInfo" support interface, in the Error and
 * OperationalIssue categories, with a parameter source table of Integer 0 and the ExceptionContext
 * class. The caller adds contexts, parameters and attachments. Any part the caller leaves out is
 * sent as null. The three-argument constructor alone calls the superclass, and every other
 * constructor forwards to it.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class ReportDistributionFailed extends AEventRecord {

    /**
     * Integer 0 comes first and the ExceptionContext class second; the superclass gets the array
     * as is.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 
               0
               
             , ExceptionContext.class 
    };

    /**
     * Negative as an int: 0xC000_0000 is -1073741824, plus 0x20DC, which is 8412, gives
     * -1073733412.
     */
    public static final int    EVENT_ID          = 0xc000_20dc ;
    public static final int    SUPPORT_ID        = getLowWord(EVENT_ID);

    /**
     * Null in both close arrays, so no other event is named as closed by this one.
     */
    private static final int[] CLOSES            = null;
    private static final int[] CLOSES_SUPPORT_IDS= null;
    private static final String SUPPORT_INTERFACE = "SystemInfo";
    
    public ReportDistributionFailed( ) 
    {
        this((AContext[]) null, ( Object[]) null, (byte[]) null);
    }

    public ReportDistributionFailed(   AContext[] contexts,   Object[] parameters,  byte[] attachments)
    { 
        // A new two-element category array, Error then OperationalIssue, is built for each record.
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
    
    public ReportDistributionFailed(AContext[] contexts,   Object[] parameters )
    {
       this(contexts, parameters, (byte[]) null );
    }
    
    /**
     * A literal null argument matches both this overload and the byte[] one, so it needs a cast to
     * compile.
     */
    public ReportDistributionFailed(  Object[] parameters )
    {
        this((AContext[]) null, parameters, (byte[]) null );
    }

      
    public ReportDistributionFailed( Object[] parameters, byte[] attachments)
    {
        this((AContext[]) null, parameters, attachments);
    }

      
    /**
     * An argument whose static type is AContext[] selects this overload rather than the Object[]
     * one, even though every AContext[] is also an Object[].
     */
    public ReportDistributionFailed( AContext[] contexts)
    {
        this( contexts, (Object[]) null, (byte[]) null);
    }
    
    public ReportDistributionFailed(AContext[] contexts, byte[] attachments)
    {
        this( contexts, (Object[]) null,  attachments);
    }


    public ReportDistributionFailed(byte[] attachments)
    {
        this( (AContext[]) null, (Object[]) null,  attachments);
    }

   
}
