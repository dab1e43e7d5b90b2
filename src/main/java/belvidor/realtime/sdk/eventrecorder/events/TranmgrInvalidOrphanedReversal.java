package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

/**
 * This event records an orphaned reversal under the error, declined and operational issue
 * categories. Its first parameter is read from the node context and its second from detail entry
 * 0.
 */
public class TranmgrInvalidOrphanedReversal extends AEventRecord {
   //
   // private static members
   //
   private static final Object[] PARAM_SOURCES = new Object[] { NodeContext.class, 0 };
   /**
    * Null closing arrays mean this event closes no earlier event.
    */
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   private static final String SUPPORT_INTERFACE = "Transaction Manager";

   /** Event identifier. */
   public static final int EVENT_ID = -1073736650;
   /** The low word of the event identifier. */
   public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

   //
   // constructors
   //
   /**
    * Default constructor.
    */
   public TranmgrInvalidOrphanedReversal() {
      // All members are null until they are supplied by other means.
      this(null, null, null);
   }

   /**
    * Full constructor.
    *
    * @param contexts The contexts.
    * @param detail The detail.
    * @param bytes The byte array.
    */
   public TranmgrInvalidOrphanedReversal(AContext[] contexts, Object[] detail, byte[] bytes) {
      // The parameter sources need a node context and at least one detail entry to fill both
      // parameters.
      super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), Declined.getInstance(), OperationalIssue.getInstance()}, contexts, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes);
   }

   /**
    * Constructor.
    *
    * @param contexts The contexts.
    * @param detail The detail.
    */
   public TranmgrInvalidOrphanedReversal(AContext[] contexts, Object[] detail) {
      this(contexts, detail, null);
   }

   /**
    * Constructor with detail and data.
    *
    * @param detail The detail.
    * @param bytes The byte array.
    */
   public TranmgrInvalidOrphanedReversal(Object[] detail, byte[] bytes) {
      this(null, detail, bytes);
   }

   /**
    * Constructor with detail only.
    *
    * @param detail The detail.
    */
   public TranmgrInvalidOrphanedReversal(Object[] detail) {
      // Without contexts, the node parameter stays unfilled.
      this(null, detail, null);
   }

   /**
    * Constructor with contexts and data.
    *
    * @param contexts The contexts.
    * @param bytes The byte array.
    */
   public TranmgrInvalidOrphanedReversal(AContext[] contexts, byte[] bytes) {
      this(contexts, null, bytes);
   }

   /**
    * Constructor with contexts only.
    *
    * @param contexts The contexts.
    */
   public TranmgrInvalidOrphanedReversal(AContext[] contexts) {
      // Without detail, entry 0 stays unfilled.
      this(contexts, null, null);
   }

   /**
    * Constructor with data only.
    *
    * @param bytes The byte array.
    */
   public TranmgrInvalidOrphanedReversal(byte[] bytes) {
      this(null, null, bytes);
   }

}
