package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SuppressCouldNotProcessMsg;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

/**
* This event is recorded when unable to process a financial completion, message reason code 1450, not including duplicates.
*/
public class TranmgrInvalidFinancialCompletion extends AEventRecord {
   // private static members
   private static final Object[] PARAM_SOURCES = new Object[] {NodeContext.class, TranInfoContext.class, MessageContext.class, 0, 1};
   /**
    * Null closing arrays mean this event closes no earlier event.
    */
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   /**
    * This support interface name is shared with the other transaction manager events.
    */
   private static final String SUPPORT_INTERFACE = "Transaction Manager";

   /** Event identifier. */
   public static final int EVENT_ID = -2147478540;
   /** The low word of the event identifier. */
   public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

   /**
    * Default constructor.
    */
   public TranmgrInvalidFinancialCompletion() {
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
   public TranmgrInvalidFinancialCompletion(AContext[] contexts, Object[] detail, byte[] bytes) {
      // The parameters mix sources. The first three are taken from node, transaction info and
      // message contexts, and the last two from detail entries 0 and 1. Both contexts and a detail
      // array of at least two entries are needed for a full record, and the categories mark this
      // as a declined warning.
      super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {Warning.getInstance(), Declined.getInstance(), SuppressCouldNotProcessMsg.getInstance(), LegacyEventLogEvent.getInstance(), OperationalIssue.getInstance()}, contexts, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes);
   }

   /**
    * Constructor.
    *
    * @param contexts The contexts.
    * @param detail The detail.
    */
   public TranmgrInvalidFinancialCompletion(AContext[] contexts, Object[] detail) {
      // This path sets both contexts and detail, the two sources these parameters use.
      this(contexts, detail, null);
   }

   /**
    * Constructor with detail and data.
    *
    * @param detail The detail.
    * @param bytes The byte array.
    */
   public TranmgrInvalidFinancialCompletion(Object[] detail, byte[] bytes) {
      this(null, detail, bytes);
   }

   /**
    * Constructor with detail only.
    *
    * @param detail The detail.
    */
   public TranmgrInvalidFinancialCompletion(Object[] detail) {
      // Without contexts, the first three parameters have nothing to read.
      this(null, detail, null);
   }

   /**
    * Constructor with contexts and data.
    *
    * @param contexts The contexts.
    * @param bytes The byte array.
    */
   public TranmgrInvalidFinancialCompletion(AContext[] contexts, byte[] bytes) {
      this(contexts, null, bytes);
   }

   /**
    * Constructor with contexts only.
    *
    * @param contexts The contexts.
    */
   public TranmgrInvalidFinancialCompletion(AContext[] contexts) {
      // Without detail, entries 0 and 1 stay unfilled.
      this(contexts, null, null);
   }

   /**
    * Constructor with data only.
    *
    * @param bytes The byte array.
    */
   public TranmgrInvalidFinancialCompletion(byte[] bytes) {
      this(null, null, bytes);
   }

}
