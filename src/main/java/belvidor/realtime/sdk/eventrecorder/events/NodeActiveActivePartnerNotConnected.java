/*
 * Defines a Warning event record that also carries the OperationalIssue and LegacyEventLogEvent
 * categories, with ApplicationContext as its only parameter source. Construction always runs
 * through the three-argument constructor. That constructor passes the caller's context, detail
 * parameters and override data to AEventRecord along with the constants declared here.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class NodeActiveActivePartnerNotConnected extends AEventRecord {
  //  ##  Constants  ##########################################################

  private static final Object[]
    PARAM_SOURCES = { ApplicationContext.class };

  /**
   * SUPPORT_ID is computed by a static method call, so unlike EVENT_ID it is not a compile-time
   * constant and is not inlined into classes that read it.
   */
  public static final int
    EVENT_ID = 0x80000244,
    SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

  /**
   * No closing arrays are supplied; both go to the superclass as null.
   */
  private static final int[]
    CLOSES = null,
    CLOSES_SUPPORT_IDS = null;

  private static final String
    SUPPORT_INTERFACE = "RealtimeSDK";

  //  ##  Constructors  #######################################################

  public NodeActiveActivePartnerNotConnected () {
    this ( (AContext[])null, (Object[])null, (byte[])null );
  }

  public NodeActiveActivePartnerNotConnected (AContext[] context, Object[] detailParams, byte[] overrideEventData) {
    // The superclass receives the categories in this order, with Warning first. The array is
    // recreated for each instance, so instances do not share it.
    super (
      EVENT_ID,
      SUPPORT_INTERFACE,
      SUPPORT_ID,
      new ACategory[] {
        Warning.getInstance(),
        OperationalIssue.getInstance(),
        LegacyEventLogEvent.getInstance()
      },
      context, detailParams, 
      PARAM_SOURCES, 
      CLOSES, 
      CLOSES_SUPPORT_IDS,
      overrideEventData
    );
  }

  public NodeActiveActivePartnerNotConnected (AContext[] context, Object[] detailParams) {
    this (context, detailParams, (byte[])null );
  }

  public NodeActiveActivePartnerNotConnected (Object[] detailParams) {
    this ( (AContext[])null, detailParams, (byte[])null );
  }

  public NodeActiveActivePartnerNotConnected (Object[] detailParams, byte[] overrideEventData) {
    this ( (AContext[])null, detailParams, overrideEventData );
  }

  public NodeActiveActivePartnerNotConnected (AContext[] context) {
    // A context-only construction leaves both the detail parameters and the override data null.
    this ( context, (Object[])null, (byte[])null );
  }

  public NodeActiveActivePartnerNotConnected (AContext[] context, byte[] overrideEventData) {
    this ( context, (Object[])null, overrideEventData );
  }

  public NodeActiveActivePartnerNotConnected (byte[] overrideEventData) {
    this ( (AContext[])null,
             (Object[])null,
             overrideEventData );
  }
}
