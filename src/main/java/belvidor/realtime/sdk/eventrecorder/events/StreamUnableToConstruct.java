/*
 * Defines an event for AEventRecord with the "RealtimeSDK" interface, a support id computed from
 * the event id by getLowWord, and the Error, SoftwareError and LegacyEventLogEvent categories.
 * Each constructor ends in the three-argument one, which also passes a two-entry parameter-source
 * list and null closing arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

public class StreamUnableToConstruct extends AEventRecord {
   private static final Object[] PARAM_SOURCES = new Object[]{0, 1};
   public static final int EVENT_ID = -1073741517;
   public static final int SUPPORT_ID;
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   private static final String SUPPORT_INTERFACE = "RealtimeSDK";

   public StreamUnableToConstruct() {
      this((AContext[])null, (Object[])null, (byte[])null);
   }

   public StreamUnableToConstruct(AContext[] contexts, Object[] obs, byte[] data) {
      // The category array is allocated anew per instance, though its elements come from the
      // shared getInstance() calls.
      super(-1073741517, "RealtimeSDK", SUPPORT_ID, new ACategory[]{Error.getInstance(), SoftwareError.getInstance(), LegacyEventLogEvent.getInstance()}, contexts, obs, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
   }

   /**
    * Calling this with a null second argument is ambiguous against the (AContext[], byte[])
    * overload and fails to compile unless the null is cast to Object[].
    */
   public StreamUnableToConstruct(AContext[] contexts, Object[] obs) {
      this(contexts, obs, (byte[])null);
   }

   public StreamUnableToConstruct(Object[] obs) {
      this((AContext[])null, obs, (byte[])null);
   }

   public StreamUnableToConstruct(Object[] obs, byte[] data) {
      this((AContext[])null, obs, data);
   }

   public StreamUnableToConstruct(AContext[] contexts) {
      this(contexts, (Object[])null, (byte[])null);
   }

   public StreamUnableToConstruct(AContext[] contexts, byte[] data) {
      this(contexts, (Object[])null, data);
   }

   public StreamUnableToConstruct(byte[] data) {
      this((AContext[])null, (Object[])null, data);
   }

   static {
      SUPPORT_ID = AEventRecord.getLowWord(-1073741517);
   }
}
