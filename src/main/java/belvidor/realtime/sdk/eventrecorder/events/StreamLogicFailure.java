/*
 * Builds an event record for AEventRecord with the "RealtimeSDK" interface, a support id derived
 * from its event id, and the categories Error, SoftwareError and LegacyEventLogEvent. The
 * three-argument constructor is the only one calling super; the six shorter overloads and the
 * no-argument one substitute null for whatever they omit.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

public class StreamLogicFailure extends AEventRecord {
   /**
    * Three integer entries and no context class, passed untouched with each record as the
    * parameter sources.
    */
   private static final Object[] PARAM_SOURCES = new Object[]{0, 1, 2};
   public static final int EVENT_ID = -1073741518;
   public static final int SUPPORT_ID;
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   private static final String SUPPORT_INTERFACE = "RealtimeSDK";

   public StreamLogicFailure() {
      this((AContext[])null, (Object[])null, (byte[])null);
   }

   public StreamLogicFailure(AContext[] contexts, Object[] obs, byte[] data) {
      super(-1073741518, "RealtimeSDK", SUPPORT_ID, new ACategory[]{Error.getInstance(), SoftwareError.getInstance(), LegacyEventLogEvent.getInstance()}, contexts, obs, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
   }

   public StreamLogicFailure(AContext[] contexts, Object[] obs) {
      this(contexts, obs, (byte[])null);
   }

   public StreamLogicFailure(Object[] obs) {
      this((AContext[])null, obs, (byte[])null);
   }

   public StreamLogicFailure(Object[] obs, byte[] data) {
      this((AContext[])null, obs, data);
   }

   public StreamLogicFailure(AContext[] contexts) {
      this(contexts, (Object[])null, (byte[])null);
   }

   public StreamLogicFailure(AContext[] contexts, byte[] data) {
      this(contexts, (Object[])null, data);
   }

   public StreamLogicFailure(byte[] data) {
      this((AContext[])null, (Object[])null, data);
   }

   static {
      // Assigned once here during class initialization, so the final field is set before the first
      // constructor call reads it.
      SUPPORT_ID = AEventRecord.getLowWord(-1073741518);
   }
}
