package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

/**
* This event is recorded if an <code>AEPNode</code> with an unknown type (none of POS, EPOS or ATM) is encountered at startup.
* <p>Event detail is held by an object array (<code>Object[]</code>) with members as follows:
* <ol start="0">
* <li><code>java.lang.String</code> The name of the external processing node.</li>
* <li><code>java.lang.String</code> The descriptive name of the external processing node.</li>
* <li><code>java.lang.String</code> The class name of the external processing node.</li>
* <li><code>java.lang.String</code> The type code of the external processing node.</li>
* </ol>
*/
public class TranmgrInvalidExternalProcessingNodeTypeConfigError extends AEventRecord {
   // private static members
   private static final Object[] PARAM_SOURCES = new Object[] {0, 1, 2, 3};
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
   public static final int EVENT_ID = -1073736614;
   /** The low word of the event identifier. */
   public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

   /**
    * Default constructor.
    */
   public TranmgrInvalidExternalProcessingNodeTypeConfigError() {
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
   public TranmgrInvalidExternalProcessingNodeTypeConfigError(AContext[] contexts, Object[] detail, byte[] bytes) {
      // The parameters are detail entries 0 to 3 in order: node name, descriptive name, class name
      // and type code. No context is read, and the event is categorised as a configuration error.
      super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance()}, contexts, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes);
   }

   /**
    * Constructor.
    *
    * @param contexts The contexts.
    * @param detail The detail.
    */
   public TranmgrInvalidExternalProcessingNodeTypeConfigError(AContext[] contexts, Object[] detail) {
      // No byte data is attached on this path.
      this(contexts, detail, null);
   }

   /**
    * Constructor with detail and data.
    *
    * @param detail The detail.
    * @param bytes The byte array.
    */
   public TranmgrInvalidExternalProcessingNodeTypeConfigError(Object[] detail, byte[] bytes) {
      this(null, detail, bytes);
   }

   /**
    * Constructor with detail only.
    *
    * @param detail The detail.
    */
   public TranmgrInvalidExternalProcessingNodeTypeConfigError(Object[] detail) {
      // A null contexts array is enough because every parameter comes from detail.
      this(null, detail, null);
   }

   /**
    * Constructor with contexts and data.
    *
    * @param contexts The contexts.
    * @param bytes The byte array.
    */
   public TranmgrInvalidExternalProcessingNodeTypeConfigError(AContext[] contexts, byte[] bytes) {
      this(contexts, null, bytes);
   }

   /**
    * Constructor with contexts only.
    *
    * @param contexts The contexts.
    */
   public TranmgrInvalidExternalProcessingNodeTypeConfigError(AContext[] contexts) {
      // With detail null, no parameter can be filled.
      this(contexts, null, null);
   }

   /**
    * Constructor with data only.
    *
    * @param bytes The byte array.
    */
   public TranmgrInvalidExternalProcessingNodeTypeConfigError(byte[] bytes) {
      this(null, null, bytes);
   }

}
