package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * No route to the RTE sink node could be found.
 */
public class TranmgrNoRouteToRteSinkNode extends AEventRecord {

   /** The constant evaluated event type ID that is specific to this event. */
   public static final int EVENT_ID = -2147478505;

   /** The support ID for this event. */
   public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

   /** The sources of the event parameters. */
   private static final Object[] PARAM_SOURCES = null;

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
    * Constructs a new <code>TranmgrNoRouteToRteSinkNode</code> event.
    */
   public TranmgrNoRouteToRteSinkNode() {

      // Delegates with all three arguments null. Since PARAM_SOURCES is null for this class, the
      // event has no parameter sources at all.
      this(null, null, null);
   }

   /**
    * Constructs a new <code>TranmgrNoRouteToRteSinkNode</code> event with the specified context(s), detail and data.
    * <p>
    * Unused detail positions can be null. 
    * @param aContexts the context(s) to which the event pertains, or <code>null</code>
    * @param detail the event detail, or <code>null</code>
    * @param data the event data, or <code>null</code>
    */
   public TranmgrNoRouteToRteSinkNode( AContext[] aContexts, Object[] detail, byte[] data )
   {
      // The only superclass call. Because PARAM_SOURCES is null, no context or detail entry is
      // mapped to a parameter, and whatever is passed is only carried along. The categories are
      // Warning and ConfigurationError.
      super( EVENT_ID,                                     //
             SUPPORT_INTERFACE,                            //
             SUPPORT_ID,                                   //
             new ACategory[]{ Warning.getInstance(),              //
                              ConfigurationError.getInstance() },    //
             aContexts,                                    //
             detail,                                       //
             PARAM_SOURCES,                                //
             CLOSES,                                       //
             CLOSES_SUPPORT_IDS,                           //
             data );
   }


   /**
    * Constructs a new <code>TranmgrNoRouteToRteSinkNode</code> event with the specified context(s) (but no detail).
    * <p> 
    * @param aContext the context(s) to which the event pertains, or <code>null</code>
    */
   public TranmgrNoRouteToRteSinkNode( AContext[] aContext ) {

      // Contexts are accepted and passed on, even though no parameter source refers to them.
      this(aContext, null, null);
   }

   /**
    * Constructs a new <code>TranmgrNoRouteToRteSinkNode</code> event with the specified detail and data (but no context).
    * <p>
    * Unused detail positions can be null. 
    * @param detail the event detail, or <code>null</code>
    * @param data the event data, or <code>null</code>
    */
   public TranmgrNoRouteToRteSinkNode( Object[] detail, byte[] data )
   {
      // No contexts. Detail and data are handed to the base class unchanged.
      this( null, detail, data );   
   }


   /**
    * Constructs a new <code>TranmgrNoRouteToRteSinkNode</code> event with the specified context(s) and detail.
    * <p>
    * Unused detail positions can be null. 
    * @param aContexts the context(s) to which the event pertains, or <code>null</code>
    * @param detail the event detail, or <code>null</code>
    */
   public TranmgrNoRouteToRteSinkNode( AContext[] aContexts, Object[] detail )
   {
      this( aContexts, detail, null );   
   }

   /**
    * Constructs a new <code>TranmgrNoRouteToRteSinkNode</code> event with the specified detail (but no context).
    * <p>
    * Unused detail positions can be null. 
    * @param detail the event detail, or <code>null</code>
    */
   public TranmgrNoRouteToRteSinkNode( Object[] detail )
   {
      // Detail is passed through, but no parameter source names a position in it.
      this( null, detail, null );   
   }

   /**
    * Constructs a new <code>TranmgrNoRouteToRteSinkNode</code> event with the specified data (but no context or detail).
    * @param data the event data, or <code>null</code>
    */
   public TranmgrNoRouteToRteSinkNode( byte[] data )
   {
      // Carries only the data bytes.
      this( null, null, data );
   }


   /**
    * Constructs a new <code>TranmgrNoRouteToRteSinkNode</code> event with the specified context(s) and data (but no detail).
    * @param aContexts the context(s) to which the event pertains, or <code>null</code>
    * @param data the event data, or <code>null</code>
    */
   public TranmgrNoRouteToRteSinkNode( AContext[] aContexts, byte[] data )
   {
      this( aContexts, null, data );
   }
}
