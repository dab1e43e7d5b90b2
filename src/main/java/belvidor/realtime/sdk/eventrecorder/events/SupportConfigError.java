/*
 * Defines an event for AEventRecord with the "RealtimeSDK" interface, a support id computed from
 * the event id via getLowWord, and four categories: Error, ConfigurationError,
 * SupportFrameworkError and LegacyEventLogEvent. Construction always ends in the three-argument
 * constructor, which also forwards a two-entry parameter-source list and null closing arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SupportFrameworkError;

public class SupportConfigError extends AEventRecord {
   /**
    * Two integer entries handed as is to the base constructor.
    */
   private static final Object[] PARAM_SOURCES = new Object[]{0, 1};
   public static final int EVENT_ID = -1073740924;
   public static final int SUPPORT_ID;
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   private static final String SUPPORT_INTERFACE = "RealtimeSDK";

   public SupportConfigError() {
      this((AContext[])null, (Object[])null, (byte[])null);
   }

   public SupportConfigError(AContext[] contexts, Object[] obs, byte[] data) {
      super(-1073740924, "RealtimeSDK", SUPPORT_ID, new ACategory[]{Error.getInstance(), ConfigurationError.getInstance(), SupportFrameworkError.getInstance(), LegacyEventLogEvent.getInstance()}, contexts, obs, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
   }

   public SupportConfigError(AContext[] contexts, Object[] obs) {
      this(contexts, obs, (byte[])null);
   }

   /**
    * Passing a bare null here is a compile-time ambiguity with the AContext[] and byte[]
    * single-argument overloads; cast it to choose.
    */
   public SupportConfigError(Object[] obs) {
      this((AContext[])null, obs, (byte[])null);
   }

   public SupportConfigError(Object[] obs, byte[] data) {
      this((AContext[])null, obs, data);
   }

   public SupportConfigError(AContext[] contexts) {
      this(contexts, (Object[])null, (byte[])null);
   }

   public SupportConfigError(AContext[] contexts, byte[] data) {
      this(contexts, (Object[])null, data);
   }

   public SupportConfigError(byte[] data) {
      this((AContext[])null, (Object[])null, data);
   }

   static {
      // Assigned during class initialization, so it is ready before the first constructor reads
      // it.
      SUPPORT_ID = AEventRecord.getLowWord(-1073740924);
   }
}
