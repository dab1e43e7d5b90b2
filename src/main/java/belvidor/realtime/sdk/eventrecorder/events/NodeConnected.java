/*
 * Defines an Informational connection event record whose constants include non-null closing lists
 * and a literal SUPPORT_ID. Its constructors funnel into the three-argument one. That constructor
 * hands those lists, the four categories and the caller's data to AEventRecord in a single super
 * call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class NodeConnected extends AEventRecord {
  //  ##  Constants  ##########################################################

  private static final Object[]
    PARAM_SOURCES = { InterchangeContext.class, EndpointContext.class };

  /**
   * SUPPORT_ID is the literal -3 rather than a value computed from EVENT_ID, so changing EVENT_ID
   * leaves it unchanged.
   */
  public static final int
    EVENT_ID = 0x400001F4,
    SUPPORT_ID = -3;

  /**
   * Each array holds two entries. CLOSES lists literal event identifiers, while CLOSES_SUPPORT_IDS
   * holds the literal -4 and NodeFailedToCreateNodeSap.SUPPORT_ID. Reading that field triggers
   * NodeFailedToCreateNodeSap's initialization unless the field is a compile-time constant. Adding
   * an entry to one array without the other leaves them with different lengths.
   */
  private static final int[]
    CLOSES = new int[] {
      0xC00001F5,
      0xC000022E
    },
    CLOSES_SUPPORT_IDS = new int[] {
      -4,
      NodeFailedToCreateNodeSap.SUPPORT_ID
    };

  private static final String
    SUPPORT_INTERFACE = "RealtimeSDK";

  //  ##  Constructors  #######################################################

  public NodeConnected () {
    this ( (AContext[])null, (Object[])null, (byte[])null );
  }

  public NodeConnected (AContext[] context, Object[] detailParams, byte[] overrideEventData) {
    super (
      EVENT_ID,
      SUPPORT_INTERFACE,
      SUPPORT_ID,
      new ACategory[] {
        Informational.getInstance(),
        OperationalIssue.getInstance(),
        Connected.getInstance(),
        LegacyEventLogEvent.getInstance()
      },
      context, detailParams, 
      PARAM_SOURCES, 
      CLOSES, 
      CLOSES_SUPPORT_IDS,
      overrideEventData
    );
  }

  public NodeConnected (AContext[] context, Object[] detailParams) {
    this (context, detailParams, (byte[])null );
  }

  public NodeConnected (Object[] detailParams) {
    this ( (AContext[])null, detailParams, (byte[])null );
  }

  public NodeConnected (Object[] detailParams, byte[] overrideEventData) {
    this ( (AContext[])null, detailParams, overrideEventData );
  }

  public NodeConnected (AContext[] context) {
    this ( context, (Object[])null, (byte[])null );
  }

  public NodeConnected (AContext[] context, byte[] overrideEventData) {
    this ( context, (Object[])null, overrideEventData );
  }

  public NodeConnected (byte[] overrideEventData) {
    this ( (AContext[])null,
             (Object[])null,
             overrideEventData );
  }
}
