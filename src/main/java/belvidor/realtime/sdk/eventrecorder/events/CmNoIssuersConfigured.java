/*
 * Describes one recordable event whose parameter sources are null. Every constructor reaches the
 * three-argument one, which gives the base class a fixed event number, "RealtimeSDK", a support
 * number, the categories Warning, ConfigurationError and LegacyEventLogEvent, and the caller's
 * contexts, parameters and accumulated bytes. Omitted inputs become null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class CmNoIssuersConfigured extends AEventRecord {
  /**
   * Null rather than an array, and handed to the base constructor as null.
   */
  private static final Object[] PARAM_SOURCES = null;
  public static final int EVENT_ID = -2147478093;
  
  /**
   * Derived once at class load from the event number by the inherited getLowWord.
   */
  public static final int SUPPORT_ID = getLowWord(-2147478093);
  
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";
  
  public CmNoIssuersConfigured(AContext[] contexts, Object[] parameters, byte[] accumulativeInfo) {
    // The literal mirrors EVENT_ID and must change along with it, and a new category array is
    // built per record.
    super(-2147478093, "RealtimeSDK", SUPPORT_ID,
        new ACategory[] { Warning.getInstance(), ConfigurationError.getInstance(),
        LegacyEventLogEvent.getInstance() }, contexts, parameters,
        PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, accumulativeInfo);
  }
  
  public CmNoIssuersConfigured(AContext[] contexts, Object[] parameters) {
    this(contexts, parameters, null);
  }
  
  public CmNoIssuersConfigured(AContext[] contexts, byte[] accumulativeInfo) {
    this(contexts, null, accumulativeInfo);
  }
  
  public CmNoIssuersConfigured(Object[] parameters, byte[] accumulativeInfo) {
    this(null, parameters, accumulativeInfo);
  }
  
  public CmNoIssuersConfigured(AContext[] contexts) {
    this(contexts, null, null);
  }
  
  public CmNoIssuersConfigured(Object[] parameters) {
    this(null, parameters, null);
  }
  
  public CmNoIssuersConfigured(byte[] accumulativeInfo) {
    // Resolves to the (AContext[], byte[]) overload, since that is the most specific one accepting
    // a bare null.
    this(null, accumulativeInfo);
  }
  
  public CmNoIssuersConfigured() {
    this(null, null, null);
  }
}
