/*
 * Describes an event tagged Warning, OperationalIssue and LegacyEventLogEvent, with the
 * "RealtimeSDK" interface and a support id derived from its event id. All overloads delegate to
 * the three-argument constructor, the one place this metadata reaches AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class StreamUnableToExtract extends AEventRecord {
   /**
    * Three integer entries, forwarded unchanged to the base class as this event's parameter
    * sources.
    */
   private static final Object[] PARAM_SOURCES = new Object[]{0, 1, 2};
   public static final int EVENT_ID = -2147483340;
   public static final int SUPPORT_ID;
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   private static final String SUPPORT_INTERFACE = "RealtimeSDK";

   public StreamUnableToExtract() {
      this((AContext[])null, (Object[])null, (byte[])null);
   }

   public StreamUnableToExtract(AContext[] contexts, Object[] obs, byte[] data) {
      super(-2147483340, "RealtimeSDK", SUPPORT_ID, new ACategory[]{Warning.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()}, contexts, obs, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
   }

   public StreamUnableToExtract(AContext[] contexts, Object[] obs) {
      this(contexts, obs, (byte[])null);
   }

   public StreamUnableToExtract(Object[] obs) {
      this((AContext[])null, obs, (byte[])null);
   }

   /**
    * If the first argument is typed AContext[], Java chooses the (AContext[], byte[]) overload
    * instead, treating the array as contexts rather than observation values.
    */
   public StreamUnableToExtract(Object[] obs, byte[] data) {
      this((AContext[])null, obs, data);
   }

   public StreamUnableToExtract(AContext[] contexts) {
      this(contexts, (Object[])null, (byte[])null);
   }

   public StreamUnableToExtract(AContext[] contexts, byte[] data) {
      this(contexts, (Object[])null, data);
   }

   /**
    * Only raw bytes; contexts and observation values default to null.
    */
   public StreamUnableToExtract(byte[] data) {
      this((AContext[])null, (Object[])null, data);
   }

   static {
      SUPPORT_ID = AEventRecord.getLowWord(-2147483340);
   }
}
