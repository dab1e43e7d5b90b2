package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeGroupContext;

/**
* This event is recorded when a route destination group has too many destinations for a given sink node.
* <p>The sink node and sink node group are taken from the contexts.
* Event detail is held by an object array (<code>Object[]</code>) with members as follows:
* <ol start="0">
* <li><code>java.lang.String</code> Number of destinations.</li>
* <li><code>java.lang.String</code> Index of last used destination.</li>
* </ol>
*/
public class TranmgrInvalidRouteDestinationOverload extends AEventRecord {
   // private static members
   private static final Object[] PARAM_SOURCES = new Object[] {SinkNodeContext.class, SinkNodeGroupContext.class, 0, 1};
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
   public static final int EVENT_ID = -1073736630;
   /** The low word of the event identifier. */
   public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

   /**
    * Default constructor.
    */
   public TranmgrInvalidRouteDestinationOverload() {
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
   public TranmgrInvalidRouteDestinationOverload(AContext[] contexts, Object[] detail, byte[] bytes) {
      // The sink node and group come from contexts, while the destination count and last index
      // come from detail entries 0 and 1, both as strings. For example, a detail array of "5" and
      // "4" fills both parameters.
      super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance()}, contexts, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes);
   }

   /**
    * Constructor.
    *
    * @param contexts The contexts.
    * @param detail The detail.
    */
   public TranmgrInvalidRouteDestinationOverload(AContext[] contexts, Object[] detail) {
      // This path sets both contexts and detail, the two sources these parameters use.
      this(contexts, detail, null);
   }

   /**
    * Constructor with detail and data.
    *
    * @param detail The detail.
    * @param bytes The byte array.
    */
   public TranmgrInvalidRouteDestinationOverload(Object[] detail, byte[] bytes) {
      this(null, detail, bytes);
   }

   /**
    * Constructor with detail only.
    *
    * @param detail The detail.
    */
   public TranmgrInvalidRouteDestinationOverload(Object[] detail) {
      // Without contexts, the sink node and group parameters stay unfilled.
      this(null, detail, null);
   }

   /**
    * Constructor with contexts and data.
    *
    * @param contexts The contexts.
    * @param bytes The byte array.
    */
   public TranmgrInvalidRouteDestinationOverload(AContext[] contexts, byte[] bytes) {
      this(contexts, null, bytes);
   }

   /**
    * Constructor with contexts only.
    *
    * @param contexts The contexts.
    */
   public TranmgrInvalidRouteDestinationOverload(AContext[] contexts) {
      // Without detail, the count and index parameters stay unfilled.
      this(contexts, null, null);
   }

   /**
    * Constructor with data only.
    *
    * @param bytes The byte array.
    */
   public TranmgrInvalidRouteDestinationOverload(byte[] bytes) {
      this(null, null, bytes);
   }

}
