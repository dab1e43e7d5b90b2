package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * No cached request was found for a message in an active/active setup.
 */
public class TranmgrNoRequestCachedForActiveActive extends AEventRecord {

   /** The constant evaluated event type ID that is specific to this event. */
   public static final int EVENT_ID = -2147478485;

   /** The support ID for this event. */
   public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

   /** The sources of the event parameters. */
   private static final Object[] PARAM_SOURCES = { MessageContext.class };

   /** The IDs of events that this event closes, if any. */
   private static final int[] CLOSES = null;

   /** The IDs of support events that this event closes, if any. */
   private static final int[] CLOSES_SUPPORT_IDS = null;

   /** The name of the support interface under which the event occurred. */
   private static final String SUPPORT_INTERFACE = "Transaction Manager";


   // ----------------------------------------------------------------------------------------------
   // CONSTRUCTORS
   // ----------------------------------------------------------------------------------------------


   /**
    * Constructs a new <code>TranmgrNoRequestCachedForActiveActive</code> event.
    */
   public TranmgrNoRequestCachedForActiveActive() {

      // Delegates with nulls. The event keeps its fixed Warning and OperationalIssue categories.
      this(null, null, null);
   }

   /**
    * Constructs a new <code>TranmgrNoRequestCachedForActiveActive</code> event with the specified context(s), detail and data.
    * <p>
    * Unused detail positions can be null. 
    * @param aContexts the context(s) to which the event pertains, or <code>null</code>
    * @param detail the event detail, or <code>null</code>
    * @param data the event data, or <code>null</code>
    */
   public TranmgrNoRequestCachedForActiveActive( AContext[] aContexts, Object[] detail, byte[] data )
   {
      // The only call to the superclass for this class. PARAM_SOURCES contains just
      // MessageContext, so detail is stored but is not listed as a parameter source. CLOSES and
      // CLOSES_SUPPORT_IDS are null, so this event closes no others.
      super( EVENT_ID,                                     //
             SUPPORT_INTERFACE,                            //
             SUPPORT_ID,                                   //
             new ACategory[]{ Warning.getInstance(),              //
                              OperationalIssue.getInstance() },    //
             aContexts,                                    //
             detail,                                       //
             PARAM_SOURCES,                                //
             CLOSES,                                       //
             CLOSES_SUPPORT_IDS,                           //
             data );        
   }


   /**
    * Constructs a new <code>TranmgrNoRequestCachedForActiveActive</code> event with the specified context(s) (but no detail).
    * <p> 
    * @param aContext the context(s) to which the event pertains, or <code>null</code>
    */
   public TranmgrNoRequestCachedForActiveActive( AContext[] aContext ) {

     // The parameter is named aContext here but still takes an array of contexts, the same as the
     // other overloads.
     this(aContext, null, null);
   }

   /**
    * Constructs a new <code>TranmgrNoRequestCachedForActiveActive</code> event with the specified detail and data (but no context).
    * <p>
    * Unused detail positions can be null. 
    * @param detail the event detail, or <code>null</code>
    * @param data the event data, or <code>null</code>
    */
   public TranmgrNoRequestCachedForActiveActive( Object[] detail, byte[] data )
   {
      // No contexts are given, which leaves the MessageContext parameter source unmatched.
      this( null, detail, data );   
   }


   /**
    * Constructs a new <code>TranmgrNoRequestCachedForActiveActive</code> event with the specified context(s) and detail.
    * <p>
    * Unused detail positions can be null. 
    * @param aContexts the context(s) to which the event pertains, or <code>null</code>
    * @param detail the event detail, or <code>null</code>
    */
   public TranmgrNoRequestCachedForActiveActive( AContext[] aContexts, Object[] detail )
   {
      // Data is null. Contexts and detail are passed through unchanged.
      this( aContexts, detail, null );   
   }

   /**
    * Constructs a new <code>TranmgrNoRequestCachedForActiveActive</code> event with the specified detail (but no context).
    * <p>
    * Unused detail positions can be null. 
    * @param detail the event detail, or <code>null</code>
    */
   public TranmgrNoRequestCachedForActiveActive( Object[] detail )
   {
      this( null, detail, null );   
   }

   /**
    * Constructs a new <code>TranmgrNoRequestCachedForActiveActive</code> event with the specified data (but no context or detail).
    * @param data the event data, or <code>null</code>
    */
   public TranmgrNoRequestCachedForActiveActive( byte[] data )
   {
      // Only the raw data reaches the base class.
      this( null, null, data );
   }


   /**
    * Constructs a new <code>TranmgrNoRequestCachedForActiveActive</code> event with the specified context(s) and data (but no detail).
    * @param aContexts the context(s) to which the event pertains, or <code>null</code>
    * @param data the event data, or <code>null</code>
    */
   public TranmgrNoRequestCachedForActiveActive( AContext[] aContexts, byte[] data )
   {
      // Detail is null, which has no effect on parameters because PARAM_SOURCES references no
      // detail position.
      this( aContexts, null, data );
   }
}
