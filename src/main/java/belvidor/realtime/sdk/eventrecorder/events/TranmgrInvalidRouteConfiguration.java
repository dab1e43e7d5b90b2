package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.AlertUserOfDecline;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

/**
 * This event reports a route configuration error that also ends in a decline, which is why it
 * carries both the declined and the alert categories. Its parameters interleave contexts with
 * detail entries.
 */
public class TranmgrInvalidRouteConfiguration extends AEventRecord {
   //
   // private static members
   //
   private static final Object[] PARAM_SOURCES = new Object[] { SourceNodeContext.class, AcquirerContext.class, CardAcceptorContext.class, TerminalContext.class, 0, 1, SinkNodeContext.class, 2, 3 };
   /**
    * Null closing arrays mean this event closes no earlier event.
    */
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   private static final String SUPPORT_INTERFACE = "Transaction Manager";

   /** Event identifier. */
   public static final int EVENT_ID = -1073736769;
   /** The low word of the event identifier. */
   public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

   //
   // constructors
   //
   /**
    * Default constructor.
    */
   public TranmgrInvalidRouteConfiguration() {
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
   public TranmgrInvalidRouteConfiguration(AContext[] contexts, Object[] detail, byte[] bytes) {
      // The parameter order is source node, acquirer, card acceptor and terminal contexts, then
      // detail entries 0 and 1, the sink node context, and detail entries 2 and 3. The detail
      // array therefore needs four entries, and the sink node sits between the two detail pairs.
      super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), AlertUserOfDecline.getInstance(), Declined.getInstance(), LegacyEventLogEvent.getInstance()}, contexts, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes);
   }

   /**
    * Constructor.
    *
    * @param contexts The contexts.
    * @param detail The detail.
    */
   public TranmgrInvalidRouteConfiguration(AContext[] contexts, Object[] detail) {
      this(contexts, detail, null);
   }

   /**
    * Constructor with detail and data.
    *
    * @param detail The detail.
    * @param bytes The byte array.
    */
   public TranmgrInvalidRouteConfiguration(Object[] detail, byte[] bytes) {
      this(null, detail, bytes);
   }

   /**
    * Constructor with detail only.
    *
    * @param detail The detail.
    */
   public TranmgrInvalidRouteConfiguration(Object[] detail) {
      // Without contexts, five of the nine parameters stay unfilled.
      this(null, detail, null);
   }

   /**
    * Constructor with contexts and data.
    *
    * @param contexts The contexts.
    * @param bytes The byte array.
    */
   public TranmgrInvalidRouteConfiguration(AContext[] contexts, byte[] bytes) {
      this(contexts, null, bytes);
   }

   /**
    * Constructor with contexts only.
    *
    * @param contexts The contexts.
    */
   public TranmgrInvalidRouteConfiguration(AContext[] contexts) {
      // Without detail, the four indexed parameters stay unfilled.
      this(contexts, null, null);
   }

   /**
    * Constructor with data only.
    *
    * @param bytes The byte array.
    */
   public TranmgrInvalidRouteConfiguration(byte[] bytes) {
      this(null, null, bytes);
   }

}
