/*
 * Describes one event type for AEventRecord: the event id, the "RealtimeSDK" interface, a support
 * id computed from that id by AEventRecord.getLowWord, and the categories Error and
 * OperationalIssue. Each overloaded constructor fills the omitted contexts, values or bytes with
 * null and delegates to the three-argument constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class SslUnserializableResponse extends AEventRecord {
   /**
    * Entries mix integers with the ExceptionContext class; the array is forwarded as is, and how
    * each entry is resolved is up to the base class.
    */
   private static final Object[] PARAM_SOURCES = new Object[]{0, 1, ExceptionContext.class};
   public static final int EVENT_ID = -1073740410;
   public static final int SUPPORT_ID;
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   private static final String SUPPORT_INTERFACE = "RealtimeSDK";

   public SslUnserializableResponse() {
      this((AContext[])null, (Object[])null, (byte[])null);
   }

   public SslUnserializableResponse(AContext[] contexts, Object[] obs, byte[] data) {
      super(-1073740410, "RealtimeSDK", SUPPORT_ID, new ACategory[]{Error.getInstance(), OperationalIssue.getInstance()}, contexts, obs, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
   }

   public SslUnserializableResponse(AContext[] contexts, Object[] obs) {
      this(contexts, obs, (byte[])null);
   }

   /**
    * An expression typed AContext[] does not land here, because Java prefers the more specific
    * AContext[] overload; to pass contexts as observation values, cast to Object[] or use the
    * three-argument constructor.
    */
   public SslUnserializableResponse(Object[] obs) {
      this((AContext[])null, obs, (byte[])null);
   }

   public SslUnserializableResponse(Object[] obs, byte[] data) {
      this((AContext[])null, obs, data);
   }

   public SslUnserializableResponse(AContext[] contexts) {
      this(contexts, (Object[])null, (byte[])null);
   }

   public SslUnserializableResponse(AContext[] contexts, byte[] data) {
      this(contexts, (Object[])null, data);
   }

   public SslUnserializableResponse(byte[] data) {
      this((AContext[])null, (Object[])null, data);
   }

   static {
      SUPPORT_ID = AEventRecord.getLowWord(-1073740410);
   }
}
