/*
 * Defines one recordable event type. The three-argument constructor passes the base class a fixed
 * event number, "RealtimeSDK", a support number, the categories Error, ConfigurationError and
 * LegacyEventLogEvent, and the caller's contexts, parameters and accumulated bytes. Every other
 * constructor delegates there with null for whatever it does not take.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.IssuerContext;

public class CmNoServiceProvider extends AEventRecord {
  /**
   * Has exactly one source, the IssuerContext class object, given unchanged to the base
   * constructor.
   */
  private static final Object[] PARAM_SOURCES = new Object[] { IssuerContext.class };
  public static final int EVENT_ID = -1073736267;
  /**
   * Computed at class load from the event number through the inherited getLowWord.
   */
  public static final int SUPPORT_ID = getLowWord(-1073736267);
  
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";
  
  public CmNoServiceProvider(AContext[] contexts, Object[] parameters, byte[] accumulativeInfo) {
    // Error needs its package prefix, because unqualified it would name java.lang.Error, which
    // lacks getInstance. The literal must equal EVENT_ID.
    super(-1073736267, "RealtimeSDK", SUPPORT_ID,
        new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
        ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters,
        PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, accumulativeInfo);
  }
  
  public CmNoServiceProvider(AContext[] contexts, Object[] parameters) {
    this(contexts, parameters, null);
  }
  
  public CmNoServiceProvider(AContext[] contexts, byte[] accumulativeInfo) {
    this(contexts, null, accumulativeInfo);
  }
  
  public CmNoServiceProvider(Object[] parameters, byte[] accumulativeInfo) {
    this(null, parameters, accumulativeInfo);
  }
  
  public CmNoServiceProvider(AContext[] contexts) {
    this(contexts, null, null);
  }
  
  public CmNoServiceProvider(Object[] parameters) {
    this(null, parameters, null);
  }
  
  public CmNoServiceProvider(byte[] accumulativeInfo) {
    // A bare null picks the (AContext[], byte[]) constructor, leaving both contexts and parameters
    // null.
    this(null, accumulativeInfo);
  }
  
  public CmNoServiceProvider() {
    this(null, null, null);
  }
}
