/*
 * Defines an event record type with Error and OperationalIssue categories, whose PARAM_SOURCES
 * names two context classes. Six convenience constructors and the no-argument one all forward to
 * the three-argument constructor. Any context, detail-parameter or override-data argument a caller
 * omits is filled with null before the superclass call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 * PARAM_SOURCES is a private static array shared by every instance, so changing its elements would
 * affect every later event of this type.
 */
public class MissingActiveLinkConfiguration extends AEventRecord {
  //  ##  Constants  ##########################################################

  private static final Object[]
    PARAM_SOURCES = { ActiveLinkContext.class, ApplicationContext.class };

  public static final int
    EVENT_ID = 0xC00001C4,
    SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

  private static final int[]
    CLOSES = null,
    CLOSES_SUPPORT_IDS = null;

  private static final String
    SUPPORT_INTERFACE = "RealtimeSDK";

  //  ##  Constructors  #######################################################

  public MissingActiveLinkConfiguration () {
    this ( (AContext[])null, (Object[])null, (byte[])null );
  }

  public MissingActiveLinkConfiguration (AContext[] context, Object[] detailParams, byte[] overrideEventData) {
    super (
      EVENT_ID,
      SUPPORT_INTERFACE,
      SUPPORT_ID,
      new ACategory[] {
        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
        OperationalIssue.getInstance()
      },
      context, detailParams, 
      PARAM_SOURCES, 
      CLOSES, 
      CLOSES_SUPPORT_IDS,
      overrideEventData
    );
  }

  public MissingActiveLinkConfiguration (AContext[] context, Object[] detailParams) {
    this (context, detailParams, (byte[])null );
  }

  public MissingActiveLinkConfiguration (Object[] detailParams) {
    this ( (AContext[])null, detailParams, (byte[])null );
  }

  public MissingActiveLinkConfiguration (Object[] detailParams, byte[] overrideEventData) {
    this ( (AContext[])null, detailParams, overrideEventData );
  }

  public MissingActiveLinkConfiguration (AContext[] context) {
    this ( context, (Object[])null, (byte[])null );
  }

  public MissingActiveLinkConfiguration (AContext[] context, byte[] overrideEventData) {
    // A context with override data but no detail parameters sends a null Object[] to the
    // superclass.
    this ( context, (Object[])null, overrideEventData );
  }

  public MissingActiveLinkConfiguration (byte[] overrideEventData) {
    this ( (AContext[])null,
             (Object[])null,
             overrideEventData );
  }
}
