/*
 * Defines a Warning event record that is also placed in the LocalDisconnected category. It draws
 * parameters from InterchangeContext, EndpointContext and a boxed Integer. Every constructor
 * chains into the three-argument one, so the super call, with its fixed identifiers and a new
 * two-entry category array, appears exactly once.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LocalDisconnected;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/**
 * PARAM_SOURCES has three entries: two context classes followed by the literal 0. The 0 is
 * autoboxed to an Integer because the array's element type is Object.
 */
public class NodeConnectAttemptFailed extends AEventRecord {
  //  ##  Constants  ##########################################################

  private static final Object[]
    PARAM_SOURCES = { InterchangeContext.class, EndpointContext.class, 0 };

  public static final int
    EVENT_ID = 0x8000022B,
    SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

  private static final int[]
    CLOSES = null,
    CLOSES_SUPPORT_IDS = null;

  private static final String
    SUPPORT_INTERFACE = "RealtimeSDK";

  //  ##  Constructors  #######################################################

  public NodeConnectAttemptFailed () {
    this ( (AContext[])null, (Object[])null, (byte[])null );
  }

  public NodeConnectAttemptFailed (AContext[] context, Object[] detailParams, byte[] overrideEventData) {
    // No OperationalIssue category is included, so this event's only categories are Warning and
    // LocalDisconnected.
    super (
      EVENT_ID,
      SUPPORT_INTERFACE,
      SUPPORT_ID,
      new ACategory[] {
        Warning.getInstance(),
        LocalDisconnected.getInstance()
      },
      context, detailParams, 
      PARAM_SOURCES, 
      CLOSES, 
      CLOSES_SUPPORT_IDS,
      overrideEventData
    );
  }

  public NodeConnectAttemptFailed (AContext[] context, Object[] detailParams) {
    this (context, detailParams, (byte[])null );
  }

  public NodeConnectAttemptFailed (Object[] detailParams) {
    this ( (AContext[])null, detailParams, (byte[])null );
  }

  public NodeConnectAttemptFailed (Object[] detailParams, byte[] overrideEventData) {
    this ( (AContext[])null, detailParams, overrideEventData );
  }

  public NodeConnectAttemptFailed (AContext[] context) {
    this ( context, (Object[])null, (byte[])null );
  }

  public NodeConnectAttemptFailed (AContext[] context, byte[] overrideEventData) {
    this ( context, (Object[])null, overrideEventData );
  }

  public NodeConnectAttemptFailed (byte[] overrideEventData) {
    // Only override data is given, so context and detail parameters reach the superclass as null.
    this ( (AContext[])null,
             (Object[])null,
             overrideEventData );
  }
}
