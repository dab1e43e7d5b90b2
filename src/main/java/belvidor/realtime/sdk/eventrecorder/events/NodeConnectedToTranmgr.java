/*
 * Defines an event record in the Informational, OperationalIssue and Connected categories, without
 * LegacyEventLogEvent, that draws its parameters from three context classes. Like NodeConnected,
 * it passes non-null closing lists and a literal SUPPORT_ID. Every constructor ends in the
 * three-argument one, which makes the only super call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class NodeConnectedToTranmgr extends AEventRecord {
  //  ##  Constants  ##########################################################

  private static final Object[]
    PARAM_SOURCES = { EntityContext.class, EndpointContext.class, SapContext.class };

  /**
   * SUPPORT_ID is written as -1 rather than derived through getLowWord, so it stays fixed if
   * EVENT_ID changes.
   */
  public static final int
    EVENT_ID = 0x40000220,
    SUPPORT_ID = -1;

  /**
   * CLOSES holds two literal event identifiers, and CLOSES_SUPPORT_IDS holds two support
   * identifiers. These are the literal -2 and NodeFailedToCreateNodeTranMgrSap.SUPPORT_ID. Because
   * the second value is read from that class, a change there carries over here.
   */
  private static final int[]
    CLOSES = new int[] {
      0xC000021F,
      0xC000022F
    },
    CLOSES_SUPPORT_IDS = new int[] {
      -2,
      NodeFailedToCreateNodeTranMgrSap.SUPPORT_ID
    };

  private static final String
    SUPPORT_INTERFACE = "RealtimeSDK";

  //  ##  Constructors  #######################################################

  public NodeConnectedToTranmgr () {
    this ( (AContext[])null, (Object[])null, (byte[])null );
  }

  public NodeConnectedToTranmgr (AContext[] context, Object[] detailParams, byte[] overrideEventData) {
    // The three categories are created for each instance in this order and passed, together with
    // the closing arrays, to AEventRecord.
    super (
      EVENT_ID,
      SUPPORT_INTERFACE,
      SUPPORT_ID,
      new ACategory[] {
        Informational.getInstance(),
        OperationalIssue.getInstance(),
        Connected.getInstance()
      },
      context, detailParams, 
      PARAM_SOURCES, 
      CLOSES, 
      CLOSES_SUPPORT_IDS,
      overrideEventData
    );
  }

  public NodeConnectedToTranmgr (AContext[] context, Object[] detailParams) {
    this (context, detailParams, (byte[])null );
  }

  public NodeConnectedToTranmgr (Object[] detailParams) {
    this ( (AContext[])null, detailParams, (byte[])null );
  }

  public NodeConnectedToTranmgr (Object[] detailParams, byte[] overrideEventData) {
    this ( (AContext[])null, detailParams, overrideEventData );
  }

  public NodeConnectedToTranmgr (AContext[] context) {
    this ( context, (Object[])null, (byte[])null );
  }

  public NodeConnectedToTranmgr (AContext[] context, byte[] overrideEventData) {
    this ( context, (Object[])null, overrideEventData );
  }

  public NodeConnectedToTranmgr (byte[] overrideEventData) {
    this ( (AContext[])null,
             (Object[])null,
             overrideEventData );
  }
}
