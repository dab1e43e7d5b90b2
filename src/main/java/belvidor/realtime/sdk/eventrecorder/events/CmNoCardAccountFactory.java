/*
 * Describes one recordable event. The three-argument constructor gives the base class a fixed
 * event number, the interface text "RealtimeSDK", a support number, the categories Error,
 * ConfigurationError and LegacyEventLogEvent, and the caller's contexts, parameters and
 * accumulated bytes. Each shorter constructor passes null for whatever it leaves out.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.IssuerContext;

public class CmNoCardAccountFactory extends AEventRecord {
  /**
   * The single parameter source is the IssuerContext class object, passed unchanged to the base
   * constructor.
   */
  private static final Object[] PARAM_SOURCES = new Object[] { IssuerContext.class };
  public static final int EVENT_ID = -1073736268;
  /**
   * Derived at class load from the EVENT_ID value through the inherited getLowWord.
   */
  public static final int SUPPORT_ID = getLowWord(-1073736268);
  
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";
  
  public CmNoCardAccountFactory(AContext[] contexts, Object[] parameters, byte[] accumulativeInfo) {
    // Error is fully qualified because a bare Error here would resolve to java.lang.Error, which
    // has no getInstance. The literal event number must stay equal to EVENT_ID.
    super(-1073736268, "RealtimeSDK", SUPPORT_ID,
        new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
        ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters,
        PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, accumulativeInfo);
  }
  
  public CmNoCardAccountFactory(AContext[] contexts, Object[] parameters) {
    this(contexts, parameters, null);
  }
  
  public CmNoCardAccountFactory(AContext[] contexts, byte[] accumulativeInfo) {
    this(contexts, null, accumulativeInfo);
  }
  
  public CmNoCardAccountFactory(Object[] parameters, byte[] accumulativeInfo) {
    this(null, parameters, accumulativeInfo);
  }
  
  public CmNoCardAccountFactory(AContext[] contexts) {
    this(contexts, null, null);
  }
  
  public CmNoCardAccountFactory(Object[] parameters) {
    this(null, parameters, null);
  }
  
  /**
   * A bare null first argument selects the (AContext[], byte[]) constructor, the most specific
   * overload, so contexts and parameters both end up null.
   */
  public CmNoCardAccountFactory(byte[] accumulativeInfo) {
    this(null, accumulativeInfo);
  }
  
  public CmNoCardAccountFactory() {
    this(null, null, null);
  }
}
