/*
 * Defines an event record whose constructors all funnel into one three-argument form, which passes
 * fixed metadata to AEventRecord. That metadata is the event id, the "RealtimeSDK" interface name,
 * a support id derived from that id, and the categories Error, OperationalIssue and
 * LegacyEventLogEvent. Callers supply only context objects, observation values and raw bytes, and
 * any of these can be left null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class SslUnrecognizedResponse extends AEventRecord {
   /**
    * Null rather than a list, so this event hands the base constructor no parameter sources at
    * all.
    */
   private static final Object[] PARAM_SOURCES = null;
   public static final int EVENT_ID = -1073740423;
   public static final int SUPPORT_ID;
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   private static final String SUPPORT_INTERFACE = "RealtimeSDK";

   public SslUnrecognizedResponse() {
      this((AContext[])null, (Object[])null, (byte[])null);
   }

   public SslUnrecognizedResponse(AContext[] contexts, Object[] obs, byte[] data) {
      super(-1073740423, "RealtimeSDK", SUPPORT_ID, new ACategory[]{Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()}, contexts, obs, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
   }

   public SslUnrecognizedResponse(AContext[] contexts, Object[] obs) {
      this(contexts, obs, (byte[])null);
   }

   public SslUnrecognizedResponse(Object[] obs) {
      this((AContext[])null, obs, (byte[])null);
   }

   public SslUnrecognizedResponse(Object[] obs, byte[] data) {
      this((AContext[])null, obs, data);
   }

   public SslUnrecognizedResponse(AContext[] contexts) {
      this(contexts, (Object[])null, (byte[])null);
   }

   public SslUnrecognizedResponse(AContext[] contexts, byte[] data) {
      this(contexts, (Object[])null, data);
   }

   public SslUnrecognizedResponse(byte[] data) {
      this((AContext[])null, (Object[])null, data);
   }

   static {
      // Static initialization finishes before any instance is built, so the super call sees this
      // computed value and never the default zero that SUPPORT_ID holds before assignment.
      SUPPORT_ID = AEventRecord.getLowWord(-1073740423);
   }
}
