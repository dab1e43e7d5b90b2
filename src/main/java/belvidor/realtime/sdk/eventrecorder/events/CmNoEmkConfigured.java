/*
 * Represents one recordable event. The three-argument constructor supplies the base class with a
 * fixed event number, "RealtimeSDK", a support number, the categories Warning, ConfigurationError
 * and LegacyEventLogEvent, and the caller's contexts, parameters and accumulated bytes. The other
 * constructors only decide which of those three are null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;

public class CmNoEmkConfigured extends AEventRecord {
  /**
   * Lists the PanContext class object first, followed by the autoboxed integers 0, 1 and 2, all
   * passed unchanged to the base constructor.
   */
  private static final Object[] PARAM_SOURCES = new Object[] { PanContext.class, 0, 1, 2 };
  public static final int EVENT_ID = -2147478083;
  
  /**
   * Computed at class load by the inherited getLowWord from the event number.
   */
  public static final int SUPPORT_ID = getLowWord(-2147478083);
  
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";
  
  public CmNoEmkConfigured(AContext[] contexts, Object[] parameters, byte[] accumulativeInfo) {
    // The literal must match EVENT_ID, from which SUPPORT_ID is also derived.
    super(-2147478083, "RealtimeSDK", SUPPORT_ID,
        new ACategory[] { Warning.getInstance(), ConfigurationError.getInstance(),
        LegacyEventLogEvent.getInstance() }, contexts, parameters,
        PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, accumulativeInfo);
  }
  
  public CmNoEmkConfigured(AContext[] contexts, Object[] parameters) {
    this(contexts, parameters, null);
  }
  
  public CmNoEmkConfigured(AContext[] contexts, byte[] accumulativeInfo) {
    this(contexts, null, accumulativeInfo);
  }
  
  public CmNoEmkConfigured(Object[] parameters, byte[] accumulativeInfo) {
    this(null, parameters, accumulativeInfo);
  }
  
  public CmNoEmkConfigured(AContext[] contexts) {
    this(contexts, null, null);
  }
  
  public CmNoEmkConfigured(Object[] parameters) {
    this(null, parameters, null);
  }
  
  public CmNoEmkConfigured(byte[] accumulativeInfo) {
    // Routes through the (AContext[], byte[]) constructor, chosen by Java as the most specific
    // match for a bare null.
    this(null, accumulativeInfo);
  }
  
  public CmNoEmkConfigured() {
    this(null, null, null);
  }
}
