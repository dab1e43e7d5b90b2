/*
 * Defines one recordable event type. All constructors end in the three-argument one, which passes
 * the base class a fixed event number, "RealtimeSDK" as interface text, a support number, the
 * categories Warning, ConfigurationError and LegacyEventLogEvent, and the caller's contexts,
 * parameters and accumulated bytes. Inputs a shorter constructor lacks become null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.IssuerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;

public class CmNoDefaultAccount extends AEventRecord {
  /**
   * Holds four sources in a fixed order: the IssuerContext and PanContext class objects, then the
   * autoboxed integers 0 and 1. The base constructor receives them exactly in this order.
   */
  private static final Object[] PARAM_SOURCES = new Object[] { IssuerContext.class, PanContext.class, 0, 1 };
  public static final int EVENT_ID = -2147478090;
  
  /**
   * Obtained once at class load by applying the inherited getLowWord to the event number.
   */
  public static final int SUPPORT_ID = getLowWord(-2147478090);
  
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";
  
  public CmNoDefaultAccount(AContext[] contexts, Object[] parameters, byte[] accumulativeInfo) {
    // This literal duplicates EVENT_ID; changing one without the other would make the record
    // disagree with the public constant.
    super(-2147478090, "RealtimeSDK", SUPPORT_ID,
        new ACategory[] { Warning.getInstance(), ConfigurationError.getInstance(),
        LegacyEventLogEvent.getInstance() }, contexts, parameters,
        PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, accumulativeInfo);
  }
  
  public CmNoDefaultAccount(AContext[] contexts, Object[] parameters) {
    this(contexts, parameters, null);
  }
  
  public CmNoDefaultAccount(AContext[] contexts, byte[] accumulativeInfo) {
    this(contexts, null, accumulativeInfo);
  }
  
  public CmNoDefaultAccount(Object[] parameters, byte[] accumulativeInfo) {
    this(null, parameters, accumulativeInfo);
  }
  
  public CmNoDefaultAccount(AContext[] contexts) {
    this(contexts, null, null);
  }
  
  public CmNoDefaultAccount(Object[] parameters) {
    this(null, parameters, null);
  }
  
  public CmNoDefaultAccount(byte[] accumulativeInfo) {
    // The null resolves to the (AContext[], byte[]) overload, because AContext[] is more specific
    // than Object[].
    this(null, accumulativeInfo);
  }
  
  public CmNoDefaultAccount() {
    this(null, null, null);
  }
}
