/*
 * Builds an AEventRecord for this event under the "SystemInfo" support interface, in the Error and
 * OperationalIssue categories. It passes a parameter source table of Integer 0 and the
 * ExceptionContext class. The caller's contexts, parameters and attachments go to the superclass
 * unchanged, with null for any that were not given. The three-argument constructor is the only one
 * that calls super, and each other constructor forwards to it.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class ReportGenerationFailed extends AEventRecord {

    /**
     * Entry order is Integer 0, then ExceptionContext.class, and the superclass resolves what each
     * means.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 
               0
               
             , ExceptionContext.class 
    };

    /**
     * As an int, 0xC000_0000 is -1073741824, and 0x20DA adds 8410, giving -1073733414.
     */
    public static final int    EVENT_ID          = 0xc000_20da ;
    public static final int    SUPPORT_ID        = getLowWord(EVENT_ID);

    /**
     * No close arrays, so this record closes nothing.
     */
    private static final int[] CLOSES            = null;
    private static final int[] CLOSES_SUPPORT_IDS= null;
    private static final String SUPPORT_INTERFACE = "SystemInfo";
    
    public ReportGenerationFailed( ) 
    {
        this((AContext[]) null, ( Object[]) null, (byte[]) null);
    }

    public ReportGenerationFailed(   AContext[] contexts,   Object[] parameters,  byte[] attachments)
    { 
        // Error is listed before OperationalIssue in the category array.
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
    
    public ReportGenerationFailed(AContext[] contexts,   Object[] parameters )
    {
       this(contexts, parameters, (byte[]) null );
    }
    
    /**
     * Passing a literal null needs a cast, because this overload and the byte[] one are equally
     * applicable.
     */
    public ReportGenerationFailed(  Object[] parameters )
    {
        this((AContext[]) null, parameters, (byte[]) null );
    }

      
    public ReportGenerationFailed( Object[] parameters, byte[] attachments)
    {
        this((AContext[]) null, parameters, attachments);
    }

      
    /**
     * An argument statically typed AContext[] selects this overload over the Object[] one, since
     * AContext[] is the more specific type.
     */
    public ReportGenerationFailed( AContext[] contexts)
    {
        this( contexts, (Object[]) null, (byte[]) null);
    }
    
    public ReportGenerationFailed(AContext[] contexts, byte[] attachments)
    {
        this( contexts, (Object[]) null,  attachments);
    }


    public ReportGenerationFailed(byte[] attachments)
    {
        this( (AContext[]) null, (Object[]) null,  attachments);
    }

   
}
