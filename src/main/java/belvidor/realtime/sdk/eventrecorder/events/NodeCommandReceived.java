/*
 * Defines an event record in four categories: Informational, CommandReceived, OperationalIssue and
 * LegacyEventLogEvent. The overloaded constructors all reduce to the three-argument one. It
 * forwards the caller's context, detail parameters and override data, with null for anything
 * omitted, plus this class's constants.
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

/**
 * PARAM_SOURCES starts with the boxed Integer 0 and then EndpointContext.class, so the first entry
 * the superclass sees is an Integer, not a Class.
 */
public class NodeCommandReceived extends AEventRecord {
  //  ##  Constants  ##########################################################

  private static final Object[]
    PARAM_SOURCES = { 0, EndpointContext.class };

  /**
   * EVENT_ID is public, so callers can compare against it without constructing an instance.
   */
  public static final int
    EVENT_ID = 0x400001F9,
    SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

  private static final int[]
    CLOSES = null,
    CLOSES_SUPPORT_IDS = null;

  private static final String
    SUPPORT_INTERFACE = "RealtimeSDK";

  //  ##  Constructors  #######################################################

  public NodeCommandReceived () {
    this ( (AContext[])null, (Object[])null, (byte[])null );
  }

  public NodeCommandReceived (AContext[] context, Object[] detailParams, byte[] overrideEventData) {
    // Four category instances are passed, each obtained from its class's getInstance call at
    // construction time.
    super (
      EVENT_ID,
      SUPPORT_INTERFACE,
      SUPPORT_ID,
      new ACategory[] {
        Informational.getInstance(),
        CommandReceived.getInstance(),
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

  public NodeCommandReceived (AContext[] context, Object[] detailParams) {
    this (context, detailParams, (byte[])null );
  }

  public NodeCommandReceived (Object[] detailParams) {
    this ( (AContext[])null, detailParams, (byte[])null );
  }

  public NodeCommandReceived (Object[] detailParams, byte[] overrideEventData) {
    this ( (AContext[])null, detailParams, overrideEventData );
  }

  public NodeCommandReceived (AContext[] context) {
    this ( context, (Object[])null, (byte[])null );
  }

  public NodeCommandReceived (AContext[] context, byte[] overrideEventData) {
    this ( context, (Object[])null, overrideEventData );
  }

  public NodeCommandReceived (byte[] overrideEventData) {
    this ( (AContext[])null,
             (Object[])null,
             overrideEventData );
  }
}
