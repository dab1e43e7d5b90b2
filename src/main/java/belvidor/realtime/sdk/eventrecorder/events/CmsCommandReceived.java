/*
 * Defines one recordable event reported under "Certificate Manager". All constructors reach the
 * three-argument one, which gives the base class a fixed event number, a support number, and the
 * four categories Informational, OperationalIssue, CommandReceived and LegacyEventLogEvent. It
 * also passes the caller's contexts, parameters and accumulated bytes, and absent inputs are sent
 * as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.CommandReceived;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

public class CmsCommandReceived extends AEventRecord {
  /**
   * Unlike sibling events, the integer source 0 comes before the EndpointContext class object. The
   * base constructor receives the sources in this order.
   */
  private static final Object[] PARAM_SOURCES = new Object[] { 0, EndpointContext.class };
  public static final int EVENT_ID = 1073743132;
  
  /**
   * Obtained at class load by applying the inherited getLowWord to the event number.
   */
  public static final int SUPPORT_ID = getLowWord(1073743132);
  
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "Certificate Manager";
  
  public CmsCommandReceived(AContext[] contexts, Object[] parameters, byte[] accumulativeInfo) {
    // The literal event number and interface text duplicate EVENT_ID and SUPPORT_INTERFACE, so
    // edits must keep them equal.
    super(1073743132, "Certificate Manager", SUPPORT_ID,
        new ACategory[] { Informational.getInstance(), OperationalIssue
        .getInstance(), CommandReceived.getInstance(), LegacyEventLogEvent.getInstance() },
        contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, accumulativeInfo);
  }
  
  public CmsCommandReceived(AContext[] contexts, Object[] parameters) {
    this(contexts, parameters, null);
  }
  
  public CmsCommandReceived(AContext[] contexts, byte[] accumulativeInfo) {
    this(contexts, null, accumulativeInfo);
  }
  
  public CmsCommandReceived(Object[] parameters, byte[] accumulativeInfo) {
    this(null, parameters, accumulativeInfo);
  }
  
  public CmsCommandReceived(AContext[] contexts) {
    this(contexts, null, null);
  }
  
  public CmsCommandReceived(Object[] parameters) {
    this(null, parameters, null);
  }
  
  public CmsCommandReceived(byte[] accumulativeInfo) {
    // Java selects the (AContext[], byte[]) constructor for the bare null, because AContext[] is
    // narrower than Object[].
    this(null, accumulativeInfo);
  }
  
  public CmsCommandReceived() {
    this(null, null, null);
  }
}
