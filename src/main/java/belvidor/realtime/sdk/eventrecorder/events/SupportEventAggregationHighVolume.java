/*
 * Defines an event for AEventRecord tagged Warning and OperationalIssue only, with the
 * "RealtimeSDK" interface and a support id derived from its event id. All overloads delegate to
 * the three-argument constructor. That constructor passes the four-entry parameter-source list and
 * null closing arrays alongside the caller's contexts, values and data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class SupportEventAggregationHighVolume extends AEventRecord {
   /**
    * Four integer entries, forwarded unchanged to the base constructor.
    */
   private static final Object[] PARAM_SOURCES = new Object[]{0, 1, 2, 3};
   public static final int EVENT_ID = -2147482741;
   public static final int SUPPORT_ID;
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   private static final String SUPPORT_INTERFACE = "RealtimeSDK";

   public SupportEventAggregationHighVolume() {
      this((AContext[])null, (Object[])null, (byte[])null);
   }

   public SupportEventAggregationHighVolume(AContext[] contexts, Object[] obs, byte[] data) {
      super(-2147482741, "RealtimeSDK", SUPPORT_ID, new ACategory[]{Warning.getInstance(), OperationalIssue.getInstance()}, contexts, obs, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
   }

   public SupportEventAggregationHighVolume(AContext[] contexts, Object[] obs) {
      this(contexts, obs, (byte[])null);
   }

   /**
    * An expression typed AContext[] binds to the contexts-only overload instead, since Java picks
    * the more specific array type.
    */
   public SupportEventAggregationHighVolume(Object[] obs) {
      this((AContext[])null, obs, (byte[])null);
   }

   public SupportEventAggregationHighVolume(Object[] obs, byte[] data) {
      this((AContext[])null, obs, data);
   }

   public SupportEventAggregationHighVolume(AContext[] contexts) {
      this(contexts, (Object[])null, (byte[])null);
   }

   public SupportEventAggregationHighVolume(AContext[] contexts, byte[] data) {
      this(contexts, (Object[])null, data);
   }

   public SupportEventAggregationHighVolume(byte[] data) {
      this((AContext[])null, (Object[])null, data);
   }

   static {
      // Computed at class initialization, before any instance exists, so the super call never sees
      // it unset.
      SUPPORT_ID = AEventRecord.getLowWord(-2147482741);
   }
}
