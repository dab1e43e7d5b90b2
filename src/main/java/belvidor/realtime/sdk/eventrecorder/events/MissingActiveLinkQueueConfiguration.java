/*
 * Defines an event record type tagged Error and OperationalIssue. Its constructor overloads narrow
 * to one three-argument constructor. That constructor passes fixed identifiers, a new category
 * array and the shared PARAM_SOURCES array to AEventRecord, and any argument not supplied travels
 * as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 * PARAM_SOURCES mixes two context classes with the int literal 0, which autoboxing stores as an
 * Integer. The superclass receives these three entries in this order, so reordering them changes
 * what it gets at each position.
 */
public class MissingActiveLinkQueueConfiguration extends AEventRecord {
  //  ##  Constants  ##########################################################

  private static final Object[]
    PARAM_SOURCES = { ActiveLinkContext.class, ApplicationContext.class, 0 };

  /**
   * SUPPORT_ID is derived from EVENT_ID rather than written out, so editing EVENT_ID also changes
   * it.
   */
  public static final int
    EVENT_ID = 0xC00001C5,
    SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

  private static final int[]
    CLOSES = null,
    CLOSES_SUPPORT_IDS = null;

  private static final String
    SUPPORT_INTERFACE = "RealtimeSDK";

  //  ##  Constructors  #######################################################

  public MissingActiveLinkQueueConfiguration () {
    this ( (AContext[])null, (Object[])null, (byte[])null );
  }

  public MissingActiveLinkQueueConfiguration (AContext[] context, Object[] detailParams, byte[] overrideEventData) {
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

  public MissingActiveLinkQueueConfiguration (AContext[] context, Object[] detailParams) {
    this (context, detailParams, (byte[])null );
  }

  public MissingActiveLinkQueueConfiguration (Object[] detailParams) {
    this ( (AContext[])null, detailParams, (byte[])null );
  }

  public MissingActiveLinkQueueConfiguration (Object[] detailParams, byte[] overrideEventData) {
    this ( (AContext[])null, detailParams, overrideEventData );
  }

  public MissingActiveLinkQueueConfiguration (AContext[] context) {
    this ( context, (Object[])null, (byte[])null );
  }

  public MissingActiveLinkQueueConfiguration (AContext[] context, byte[] overrideEventData) {
    this ( context, (Object[])null, overrideEventData );
  }

  public MissingActiveLinkQueueConfiguration (byte[] overrideEventData) {
    // Only override data is given, so context and detail parameters go to the superclass as null.
    this ( (AContext[])null,
             (Object[])null,
             overrideEventData );
  }
}
