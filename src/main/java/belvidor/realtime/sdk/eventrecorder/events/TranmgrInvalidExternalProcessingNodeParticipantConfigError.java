package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

/**
* This event is recorded if an <code>AEPNode</code> with an unknown participant name is encountered at startup.
* <p>Event detail is held by an object array (<code>Object[]</code>) with members as follows:
* <ol start="0">
* <li><code>java.lang.String</code> The name of the external processing node.</li>
* <li><code>java.lang.String</code> The class name of the external processing node.</li>
* <li><code>java.lang.String</code> The participant name of the external processing node.</li>
* <li><code>java.lang.String</code> The participant name of the sink node associated with the same participant.</li>
* <li><code>java.lang.String</code> The name of the group the offending participant is nominated for.</li>
* <li><code>java.lang.String</code> The name of the group the offending sink node is nominated for.</li>
* </ol>
*/
public class TranmgrInvalidExternalProcessingNodeParticipantConfigError extends AEventRecord {
   // private static members
   private static final Object[] PARAM_SOURCES = new Object[] {0, 1, 2, 3, 4, 5};
   /**
    * Null closing arrays mean this event closes no earlier event.
    */
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   /**
    * This is the same support interface name as the other transaction manager events, so they are
    * reported together.
    */
   private static final String SUPPORT_INTERFACE = "Transaction Manager";

   /** Event identifier. */
   public static final int EVENT_ID = -1073736589;
   /** The low word of the event identifier. */
   public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

   /**
    * Default constructor.
    */
   public TranmgrInvalidExternalProcessingNodeParticipantConfigError() {
      // Every argument is null, so contexts, detail and bytes must be set later before the
      // parameters can resolve.
      this(null, null, null);
   }

   /**
    * Full constructor.
    *
    * @param contexts The contexts.
    * @param detail The detail.
    * @param bytes The byte array.
    */
   public TranmgrInvalidExternalProcessingNodeParticipantConfigError(AContext[] contexts, Object[] detail, byte[] bytes) {
      // The six detail indexes in the parameter sources map one to one onto the six strings above.
      // A shorter detail array leaves the trailing parameters unfilled, and all parameters come
      // from detail, none from context.
      super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance()}, contexts, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes);
   }

   /**
    * Constructor.
    *
    * @param contexts The contexts.
    * @param detail The detail.
    */
   public TranmgrInvalidExternalProcessingNodeParticipantConfigError(AContext[] contexts, Object[] detail) {
      // No byte data is attached on this path.
      this(contexts, detail, null);
   }

   /**
    * Constructor with detail and data.
    *
    * @param detail The detail.
    * @param bytes The byte array.
    */
   public TranmgrInvalidExternalProcessingNodeParticipantConfigError(Object[] detail, byte[] bytes) {
      this(null, detail, bytes);
   }

   /**
    * Constructor with detail only.
    *
    * @param detail The detail.
    */
   public TranmgrInvalidExternalProcessingNodeParticipantConfigError(Object[] detail) {
      // Contexts stay null, and that is enough here because no parameter is drawn from a context.
      this(null, detail, null);
   }

   /**
    * Constructor with contexts and data.
    *
    * @param contexts The contexts.
    * @param bytes The byte array.
    */
   public TranmgrInvalidExternalProcessingNodeParticipantConfigError(AContext[] contexts, byte[] bytes) {
      this(contexts, null, bytes);
   }

   /**
    * Constructor with contexts only.
    *
    * @param contexts The contexts.
    */
   public TranmgrInvalidExternalProcessingNodeParticipantConfigError(AContext[] contexts) {
      // With detail null, none of the six parameters can be filled.
      this(contexts, null, null);
   }

   /**
    * Constructor with data only.
    *
    * @param bytes The byte array.
    */
   public TranmgrInvalidExternalProcessingNodeParticipantConfigError(byte[] bytes) {
      this(null, null, bytes);
   }

}
