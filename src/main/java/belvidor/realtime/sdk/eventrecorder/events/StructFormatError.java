/*
 * Defines an event for AEventRecord with the "RealtimeSDK" interface, a support id derived from
 * its event id, and the Warning, OperationalIssue and LegacyEventLogEvent categories. The seven
 * convenience constructors fill absent contexts, observation values or data with null and call the
 * three-argument one.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class StructFormatError extends AEventRecord {
   /**
    * One integer entry, forwarded unchanged as this event's parameter sources.
    */
   private static final Object[] PARAM_SOURCES = new Object[]{0};
   public static final int EVENT_ID = -2147483339;
   public static final int SUPPORT_ID;
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   private static final String SUPPORT_INTERFACE = "RealtimeSDK";

   public StructFormatError() {
      this((AContext[])null, (Object[])null, (byte[])null);
   }

   public StructFormatError(AContext[] contexts, Object[] obs, byte[] data) {
      // Event id and interface name appear as literals in this call, so EVENT_ID and
      // SUPPORT_INTERFACE must be kept equal to them by hand.
      super(-2147483339, "RealtimeSDK", SUPPORT_ID, new ACategory[]{Warning.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()}, contexts, obs, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
   }

   public StructFormatError(AContext[] contexts, Object[] obs) {
      this(contexts, obs, (byte[])null);
   }

   public StructFormatError(Object[] obs) {
      this((AContext[])null, obs, (byte[])null);
   }

   /**
    * An AContext[]-typed first argument picks the contexts-and-data overload instead.
    */
   public StructFormatError(Object[] obs, byte[] data) {
      this((AContext[])null, obs, data);
   }

   public StructFormatError(AContext[] contexts) {
      this(contexts, (Object[])null, (byte[])null);
   }

   public StructFormatError(AContext[] contexts, byte[] data) {
      this(contexts, (Object[])null, data);
   }

   public StructFormatError(byte[] data) {
      this((AContext[])null, (Object[])null, data);
   }

   static {
      SUPPORT_ID = AEventRecord.getLowWord(-2147483339);
   }
}
