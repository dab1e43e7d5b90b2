package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

/**
* This event is recorded if an <code>AEPNode</code> with an unknown <code>associatedSinkNodeName</code> is encountered during startup.
* <p>Event detail is held by an object array (<code>Object[]</code>) with members as follows:
* <ol start="0">
* <li><code>java.lang.String</code> The name of the external processing node.</li>
* <li><code>java.lang.String</code> The class name of the external processing node.</li>
* <li><code>java.lang.String</code> The name given to the missing associated sink node.</li>
* <li><code>java.lang.String</code> The name of the external processing node participant with the missing associated sink node.</li>
* </ol>
*/
public class TranmgrInvalidExternalProcessingAssociatedSinkConfigError extends AEventRecord {
   // private static members
   private static final Object[] PARAM_SOURCES = new Object[] {0, 1, 2, 3};
   /**
    * No closing of earlier events is declared, so recording this event never closes another; the
    * two closing arrays stay null together.
    */
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   /**
    * All the events here report under the same support interface name, which groups them with the
    * other transaction manager events.
    */
   private static final String SUPPORT_INTERFACE = "Transaction Manager";

   /** Event identifier. */
   public static final int EVENT_ID = -1073736603;
   /** The low word of the event identifier. */
   public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

   /**
    * Default constructor.
    */
   public TranmgrInvalidExternalProcessingAssociatedSinkConfigError() {
      // Every member is left null, which suits an instance built before its fields are filled in
      // elsewhere.
      this(null, null, null);
   }

   /**
    * Full constructor.
    *
    * @param contexts The contexts.
    * @param detail The detail.
    * @param bytes The byte array.
    */
   public TranmgrInvalidExternalProcessingAssociatedSinkConfigError(AContext[] contexts, Object[] detail, byte[] bytes) {
      // The categories mark this as a configuration error. The four detail indexes in the
      // parameter sources mean the detail array should hold all four strings in the order listed
      // above.
      super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance()}, contexts, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes);
   }

   /**
    * Constructor.
    *
    * @param contexts The contexts.
    * @param detail The detail.
    */
   public TranmgrInvalidExternalProcessingAssociatedSinkConfigError(AContext[] contexts, Object[] detail) {
      // No byte data is attached when only contexts and detail are given.
      this(contexts, detail, null);
   }

   /**
    * Constructor with detail and data.
    *
    * @param detail The detail.
    * @param bytes The byte array.
    */
   public TranmgrInvalidExternalProcessingAssociatedSinkConfigError(Object[] detail, byte[] bytes) {
      // No contexts are supplied, and none are needed, since every parameter source is a detail
      // index.
      this(null, detail, bytes);
   }

   /**
    * Constructor with detail only.
    *
    * @param detail The detail.
    */
   public TranmgrInvalidExternalProcessingAssociatedSinkConfigError(Object[] detail) {
      this(null, detail, null);
   }

   /**
    * Constructor with contexts and data.
    *
    * @param contexts The contexts.
    * @param bytes The byte array.
    */
   public TranmgrInvalidExternalProcessingAssociatedSinkConfigError(AContext[] contexts, byte[] bytes) {
      this(contexts, null, bytes);
   }

   /**
    * Constructor with contexts only.
    *
    * @param contexts The contexts.
    */
   public TranmgrInvalidExternalProcessingAssociatedSinkConfigError(AContext[] contexts) {
      // Without detail, none of the four parameters can be filled from this instance.
      this(contexts, null, null);
   }

   /**
    * Constructor with data only.
    *
    * @param bytes The byte array.
    */
   public TranmgrInvalidExternalProcessingAssociatedSinkConfigError(byte[] bytes) {
      this(null, null, bytes);
   }

}
