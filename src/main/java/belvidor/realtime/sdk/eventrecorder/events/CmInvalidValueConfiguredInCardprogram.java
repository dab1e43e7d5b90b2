/*
 * Defines one recordable event type. Every constructor funnels into the three-argument one, which
 * hands the base class a fixed event number, the interface text "RealtimeSDK", a support number,
 * and the categories Warning, ConfigurationError and LegacyEventLogEvent. It also passes on the
 * caller's contexts, parameters and accumulated bytes, and each shorter constructor fills the
 * inputs it omits with null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class CmInvalidValueConfiguredInCardprogram extends AEventRecord {
  /**
   * The integers 0, 1 and 2 are autoboxed and handed unchanged to the base constructor as this
   * event's parameter sources.
   */
  private static final Object[] PARAM_SOURCES = new Object[] {0, 1, 2};
  public static final int EVENT_ID = -2147478079;
  
  /**
   * Computed once at class load by the inherited getLowWord from the same number as EVENT_ID.
   */
  public static final int SUPPORT_ID = getLowWord(-2147478079);
  
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";
  
  public CmInvalidValueConfiguredInCardprogram(AContext[] contexts,
      Object[] parameters, byte[] accumulativeInfo) {
    // The literal repeats EVENT_ID, so the two must be changed together, and a fresh category
    // array is built for each record.
    super(-2147478079, "RealtimeSDK", SUPPORT_ID, new ACategory[] { Warning.getInstance(), ConfigurationError
        .getInstance(), LegacyEventLogEvent.getInstance() },
        contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, accumulativeInfo);
  }
  
  public CmInvalidValueConfiguredInCardprogram(AContext[] contexts, Object[] parameters) {
    this(contexts, parameters, null);
  }
  
  public CmInvalidValueConfiguredInCardprogram(AContext[] contexts, byte[] accumulativeInfo) {
    this(contexts, null, accumulativeInfo);
  }
  
  public CmInvalidValueConfiguredInCardprogram(Object[] parameters, byte[] accumulativeInfo) {
    this(null, parameters, accumulativeInfo);
  }
  
  public CmInvalidValueConfiguredInCardprogram(AContext[] contexts) {
    this(contexts, null, null);
  }
  
  public CmInvalidValueConfiguredInCardprogram(Object[] parameters) {
    this(null, parameters, null);
  }
  
  /**
   * Java resolves a bare null first argument to the (AContext[], byte[]) constructor, because
   * AContext[] is a subtype of Object[] and so is the more specific match.
   */
  public CmInvalidValueConfiguredInCardprogram(byte[] accumulativeInfo) {
    this(null, accumulativeInfo);
  }
  
  public CmInvalidValueConfiguredInCardprogram() {
    this(null, null, null);
  }
}
