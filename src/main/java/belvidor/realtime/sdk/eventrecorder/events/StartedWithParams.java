/*
 * Defines an event record filed under the "SystemInfo" interface, with a positive event id, a
 * support id derived from it, and the categories Informational, SystemicAlert and
 * OperationalState. All constructors delegate to the three-argument one, which also passes a
 * single-entry parameter-source list.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;

public class StartedWithParams extends AEventRecord {
   private static final Object[] PARAM_SOURCES = new Object[]{0};
   public static final int EVENT_ID = 1073750232;
   public static final int SUPPORT_ID;
   private static final int[] CLOSES = null;
   private static final int[] CLOSES_SUPPORT_IDS = null;
   private static final String SUPPORT_INTERFACE = "SystemInfo";

   public StartedWithParams() {
      this((AContext[])null, (Object[])null, (byte[])null);
   }

   public StartedWithParams(AContext[] contexts, Object[] obs, byte[] data) {
      // The event id and interface name are literals here, not reads of EVENT_ID and
      // SUPPORT_INTERFACE, so editing those fields alone leaves what the base class receives
      // unchanged.
      super(1073750232, "SystemInfo", SUPPORT_ID, new ACategory[]{Informational.getInstance(), SystemicAlert.getInstance(), OperationalState.getInstance()}, contexts, obs, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
   }

   public StartedWithParams(AContext[] contexts, Object[] obs) {
      this(contexts, obs, (byte[])null);
   }

   /**
    * A bare new StartedWithParams(null) does not compile, since null fits the Object[], AContext[]
    * and byte[] overloads and byte[] is unrelated to the other two; cast the null to pick one.
    */
   public StartedWithParams(Object[] obs) {
      this((AContext[])null, obs, (byte[])null);
   }

   public StartedWithParams(Object[] obs, byte[] data) {
      this((AContext[])null, obs, data);
   }

   public StartedWithParams(AContext[] contexts) {
      this(contexts, (Object[])null, (byte[])null);
   }

   public StartedWithParams(AContext[] contexts, byte[] data) {
      this(contexts, (Object[])null, data);
   }

   public StartedWithParams(byte[] data) {
      this((AContext[])null, (Object[])null, data);
   }

   static {
      SUPPORT_ID = AEventRecord.getLowWord(1073750232);
   }
}
