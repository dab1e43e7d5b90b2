/*
 * Defines an event for AEventRecord carrying the "RealtimeSDK" interface, a support id from
 * getLowWord of the event id, and the categories Error, SoftwareError and LegacyEventLogEvent. Its
 * parameter-source list starts with a context class. Every constructor routes through the
 * three-argument form, which hands everything to the base class.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeDataContext;

public class StructDataFormatError extends AEventRecord {
   /**
    * The NodeDataContext class comes first and the integer 0 second; the base class receives the
    * entries in exactly this order, so swapping them changes what it is given at each position.
    */
   private static final Object[] PARAM_SOURCES = new Object[]{NodeDataContext.class, 0};
   public static final int EVENT_ID = -1073741513;
   public static final int SUPPORT_ID;
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   private static final String SUPPORT_INTERFACE = "RealtimeSDK";

   public StructDataFormatError() {
      this((AContext[])null, (Object[])null, (byte[])null);
   }

   public StructDataFormatError(AContext[] contexts, Object[] obs, byte[] data) {
      super(-1073741513, "RealtimeSDK", SUPPORT_ID, new ACategory[]{Error.getInstance(), SoftwareError.getInstance(), LegacyEventLogEvent.getInstance()}, contexts, obs, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
   }

   public StructDataFormatError(AContext[] contexts, Object[] obs) {
      this(contexts, obs, (byte[])null);
   }

   public StructDataFormatError(Object[] obs) {
      this((AContext[])null, obs, (byte[])null);
   }

   public StructDataFormatError(Object[] obs, byte[] data) {
      this((AContext[])null, obs, data);
   }

   public StructDataFormatError(AContext[] contexts) {
      this(contexts, (Object[])null, (byte[])null);
   }

   public StructDataFormatError(AContext[] contexts, byte[] data) {
      this(contexts, (Object[])null, data);
   }

   public StructDataFormatError(byte[] data) {
      this((AContext[])null, (Object[])null, data);
   }

   static {
      // Runs once at class initialization, ahead of any construction, so SUPPORT_ID is set when
      // the super call reads it.
      SUPPORT_ID = AEventRecord.getLowWord(-1073741513);
   }
}
