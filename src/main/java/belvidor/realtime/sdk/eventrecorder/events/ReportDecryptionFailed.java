/*
 * Builds an AEventRecord for this event under the "SystemInfo" support interface, filed under
 * Error and OperationalIssue. Its two-entry parameter source table mixes an Integer with the
 * ExceptionContext class. Callers choose a constructor by which of contexts, parameters and
 * attachments they have. Each constructor forwards to the three-argument form, which passes null
 * for whatever was not given.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class ReportDecryptionFailed extends AEventRecord {

    /**
     * Holds Integer 0 followed by ExceptionContext.class, in that order; AEventRecord receives the
     * table unchanged alongside the parameters.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 
               0
               
             , ExceptionContext.class 
    };

    /**
     * 0xC000_0000 is -1073741824 as an int, and 0x20E0 adds 8416, so the id is -1073733408.
     */
    public static final int    EVENT_ID          = 0xc000_20e0 ;
    public static final int    SUPPORT_ID        = getLowWord(EVENT_ID);

    /**
     * No closes list: this record closes nothing.
     */
    private static final int[] CLOSES            = null;
    private static final int[] CLOSES_SUPPORT_IDS= null;
    private static final String SUPPORT_INTERFACE = "SystemInfo";
    
    /**
     * Yields a record with no contexts, parameters or attachments; only the class data reaches the
     * superclass.
     */
    public ReportDecryptionFailed( ) 
    {
        this((AContext[]) null, ( Object[]) null, (byte[]) null);
    }

    public ReportDecryptionFailed(   AContext[] contexts,   Object[] parameters,  byte[] attachments)
    { 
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
    
    public ReportDecryptionFailed(AContext[] contexts,   Object[] parameters )
    {
       this(contexts, parameters, (byte[]) null );
    }
    
    /**
     * With a literal null the call is ambiguous between this overload and the byte[] one, so the
     * caller must add a cast.
     */
    public ReportDecryptionFailed(  Object[] parameters )
    {
        this((AContext[]) null, parameters, (byte[]) null );
    }

      
    public ReportDecryptionFailed( Object[] parameters, byte[] attachments)
    {
        this((AContext[]) null, parameters, attachments);
    }

      
    /**
     * Chosen over the Object[] overload whenever the argument's static type is AContext[], since
     * that array type is more specific.
     */
    public ReportDecryptionFailed( AContext[] contexts)
    {
        this( contexts, (Object[]) null, (byte[]) null);
    }
    
    public ReportDecryptionFailed(AContext[] contexts, byte[] attachments)
    {
        this( contexts, (Object[]) null,  attachments);
    }


    public ReportDecryptionFailed(byte[] attachments)
    {
        this( (AContext[]) null, (Object[]) null,  attachments);
    }

   
}
