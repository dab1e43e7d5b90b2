/*
 * Represents one recordable event reported under the interface text "Certificate Manager". The
 * three-argument constructor hands the base class a fixed event number, a support number, only the
 * two categories Informational and TimerExpired, and the caller's contexts, parameters and
 * accumulated bytes. The shorter constructors fill missing inputs with null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.TimerExpired;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

public class CmsAttemptSecureConnectionToClient extends AEventRecord {
  /**
   * Three sources in a fixed order: the EndpointContext class object, then the autoboxed integers
   * 0 and 1.
   */
  private static final Object[] PARAM_SOURCES = new Object[] { EndpointContext.class, 0, 1 };
  public static final int EVENT_ID = 1073743166;
  
  /**
   * Computed once at class load by the inherited getLowWord from the event number.
   */
  public static final int SUPPORT_ID = getLowWord(1073743166);
  
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "Certificate Manager";
  
  public CmsAttemptSecureConnectionToClient(AContext[] contexts, Object[] parameters,
      byte[] accumulativeInfo) {
    // Both the event number and the interface text are literals that repeat EVENT_ID and
    // SUPPORT_INTERFACE, so each pair must change together.
    super(1073743166, "Certificate Manager", SUPPORT_ID,
        new ACategory[] { Informational.getInstance(), TimerExpired
        .getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, accumulativeInfo);
  }
  
  public CmsAttemptSecureConnectionToClient(AContext[] contexts, Object[] parameters) {
    this(contexts, parameters, null);
  }
  
  public CmsAttemptSecureConnectionToClient(AContext[] contexts, byte[] accumulativeInfo) {
    this(contexts, null, accumulativeInfo);
  }
  
  public CmsAttemptSecureConnectionToClient(Object[] parameters, byte[] accumulativeInfo) {
    this(null, parameters, accumulativeInfo);
  }
  
  public CmsAttemptSecureConnectionToClient(AContext[] contexts) {
    this(contexts, null, null);
  }
  
  public CmsAttemptSecureConnectionToClient(Object[] parameters) {
    this(null, parameters, null);
  }
  
  public CmsAttemptSecureConnectionToClient(byte[] accumulativeInfo) {
    // The null first argument resolves to the (AContext[], byte[]) constructor, the most specific
    // applicable overload.
    this(null, accumulativeInfo);
  }
  
  public CmsAttemptSecureConnectionToClient() {
    this(null, null, null);
  }
}
