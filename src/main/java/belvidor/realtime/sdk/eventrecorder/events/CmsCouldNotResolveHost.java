/*
 * Represents one recordable event under "Certificate Manager". Every constructor leads to the
 * three-argument one, which supplies the base class with a fixed event number, a support number,
 * the categories Warning, OperationalIssue and LegacyEventLogEvent, and the caller's contexts,
 * parameters and accumulated bytes. Omitted inputs become null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class CmsCouldNotResolveHost extends AEventRecord {
  /**
   * The single source is the autoboxed integer 0, passed unchanged to the base constructor.
   */
  private static final Object[] PARAM_SOURCES = new Object[] { 0 };
  public static final int EVENT_ID = -2147482343;
  
  /**
   * Computed at class load by the inherited getLowWord from the event number.
   */
  public static final int SUPPORT_ID = getLowWord(-2147482343);
  
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "Certificate Manager";
  
  public CmsCouldNotResolveHost(AContext[] contexts, Object[] parameters, byte[] accumulativeInfo) {
    // The literal event number must stay equal to EVENT_ID, since SUPPORT_ID derives from that
    // constant.
    super(-2147482343, "Certificate Manager", SUPPORT_ID,
        new ACategory[] { Warning.getInstance(), OperationalIssue
        .getInstance(), LegacyEventLogEvent.getInstance() },
        contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, accumulativeInfo);
  }
  
  public CmsCouldNotResolveHost(AContext[] contexts, Object[] parameters) {
    this(contexts, parameters, null);
  }
  
  public CmsCouldNotResolveHost(AContext[] contexts, byte[] accumulativeInfo) {
    this(contexts, null, accumulativeInfo);
  }
  
  public CmsCouldNotResolveHost(Object[] parameters, byte[] accumulativeInfo) {
    this(null, parameters, accumulativeInfo);
  }
  
  public CmsCouldNotResolveHost(AContext[] contexts) {
    this(contexts, null, null);
  }
  
  public CmsCouldNotResolveHost(Object[] parameters) {
    this(null, parameters, null);
  }
  
  public CmsCouldNotResolveHost(byte[] accumulativeInfo) {
    // A bare null chooses the (AContext[], byte[]) constructor, so contexts and parameters both
    // arrive null.
    this(null, accumulativeInfo);
  }
  
  public CmsCouldNotResolveHost() {
    this(null, null, null);
  }
}
