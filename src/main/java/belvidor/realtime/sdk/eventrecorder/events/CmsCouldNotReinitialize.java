/*
 * Describes one recordable event under "Certificate Manager" whose parameter sources are null. The
 * three-argument constructor passes the base class a fixed event number, a support number, and the
 * categories Warning, SoftwareError, OperationalIssue and LegacyEventLogEvent. It also passes the
 * caller's contexts, parameters and accumulated bytes, and the other constructors supply null for
 * what they omit.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class CmsCouldNotReinitialize extends AEventRecord {
  /**
   * Null instead of an array, and forwarded to the base constructor as null.
   */
  private static final Object[] PARAM_SOURCES = null;
  public static final int EVENT_ID = -2147482345;
  
  /**
   * Derived once at class load from the event number by the inherited getLowWord.
   */
  public static final int SUPPORT_ID = getLowWord(-2147482345);
  
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "Certificate Manager";
  
  public CmsCouldNotReinitialize(AContext[] contexts, Object[] parameters, byte[] accumulativeInfo) {
    // The literals here mirror EVENT_ID and SUPPORT_INTERFACE and must be changed with them, and
    // the category array is rebuilt for each record.
    super(-2147482345, "Certificate Manager", SUPPORT_ID,
        new ACategory[] { Warning.getInstance(), SoftwareError.getInstance(),
        OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() },
        contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, accumulativeInfo);
  }
  
  public CmsCouldNotReinitialize(AContext[] contexts, Object[] parameters) {
    this(contexts, parameters, null);
  }
  
  public CmsCouldNotReinitialize(AContext[] contexts, byte[] accumulativeInfo) {
    this(contexts, null, accumulativeInfo);
  }
  
  public CmsCouldNotReinitialize(Object[] parameters, byte[] accumulativeInfo) {
    this(null, parameters, accumulativeInfo);
  }
  
  public CmsCouldNotReinitialize(AContext[] contexts) {
    this(contexts, null, null);
  }
  
  public CmsCouldNotReinitialize(Object[] parameters) {
    this(null, parameters, null);
  }
  
  public CmsCouldNotReinitialize(byte[] accumulativeInfo) {
    // Resolves to the (AContext[], byte[]) overload, the most specific one for a bare null.
    this(null, accumulativeInfo);
  }
  
  public CmsCouldNotReinitialize() {
    this(null, null, null);
  }
}
