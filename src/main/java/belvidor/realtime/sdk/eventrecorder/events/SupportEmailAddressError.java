/*
 * Defines an event for AEventRecord with the "RealtimeSDK" interface, a support id derived from
 * its event id by getLowWord, and four categories: Error, ConfigurationError, LegacyEventLogEvent
 * and SystemicAlert. Every overload supplies nulls for what it omits and calls the three-argument
 * constructor, the only path into the base class.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;

public class SupportEmailAddressError extends AEventRecord {
   private static final Object[] PARAM_SOURCES = new Object[]{0, 1};
   public static final int EVENT_ID = -1073740923;
   public static final int SUPPORT_ID;
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   private static final String SUPPORT_INTERFACE = "RealtimeSDK";

   public SupportEmailAddressError() {
      this((AContext[])null, (Object[])null, (byte[])null);
   }

   public SupportEmailAddressError(AContext[] contexts, Object[] obs, byte[] data) {
      // The category array is rebuilt for each instance in the order written; the elements
      // themselves are the shared getInstance() results.
      super(-1073740923, "RealtimeSDK", SUPPORT_ID, new ACategory[]{Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance(), SystemicAlert.getInstance()}, contexts, obs, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
   }

   /**
    * With a null second argument this call is ambiguous against the (AContext[], byte[]) overload;
    * cast the null to Object[].
    */
   public SupportEmailAddressError(AContext[] contexts, Object[] obs) {
      this(contexts, obs, (byte[])null);
   }

   public SupportEmailAddressError(Object[] obs) {
      this((AContext[])null, obs, (byte[])null);
   }

   public SupportEmailAddressError(Object[] obs, byte[] data) {
      this((AContext[])null, obs, data);
   }

   public SupportEmailAddressError(AContext[] contexts) {
      this(contexts, (Object[])null, (byte[])null);
   }

   public SupportEmailAddressError(AContext[] contexts, byte[] data) {
      this(contexts, (Object[])null, data);
   }

   public SupportEmailAddressError(byte[] data) {
      // Raw bytes only; contexts and values are null.
      this((AContext[])null, (Object[])null, data);
   }

   static {
      SUPPORT_ID = AEventRecord.getLowWord(-1073740923);
   }
}
