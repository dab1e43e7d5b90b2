/*
 * Defines an event record in the Warning, OperationalIssue and LegacyEventLogEvent categories on
 * AEventRecord. Each public constructor resolves to the three-argument one, and only that one
 * calls super. It passes the event and support identifiers, the interface string, the category
 * list, the caller's data, and this class's PARAM_SOURCES and closing arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

/**
 * PARAM_SOURCES pairs TransactionContext.class with the boxed Integer 1. Class and Integer entries
 * share one Object[], which the superclass receives as a single array.
 */
public class MissingLinkedTransaction extends AEventRecord {
  //  ##  Constants  ##########################################################

  private static final Object[]
    PARAM_SOURCES = { TransactionContext.class, 1 };

  public static final int
    EVENT_ID = 0x80000013,
    SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

  private static final int[]
    CLOSES = null,
    CLOSES_SUPPORT_IDS = null;

  private static final String
    SUPPORT_INTERFACE = "RealtimeSDK";

  //  ##  Constructors  #######################################################

  public MissingLinkedTransaction () {
    this ( (AContext[])null, (Object[])null, (byte[])null );
  }

  public MissingLinkedTransaction (AContext[] context, Object[] detailParams, byte[] overrideEventData) {
    // The super call must be the first statement, so the category array is built inside the
    // argument list rather than beforehand.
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

  public MissingLinkedTransaction (AContext[] context, Object[] detailParams) {
    this (context, detailParams, (byte[])null );
  }

  public MissingLinkedTransaction (Object[] detailParams) {
    // With only detail parameters given, contexts and override data reach the superclass as null.
    this ( (AContext[])null, detailParams, (byte[])null );
  }

  public MissingLinkedTransaction (Object[] detailParams, byte[] overrideEventData) {
    this ( (AContext[])null, detailParams, overrideEventData );
  }

  public MissingLinkedTransaction (AContext[] context) {
    this ( context, (Object[])null, (byte[])null );
  }

  public MissingLinkedTransaction (AContext[] context, byte[] overrideEventData) {
    this ( context, (Object[])null, overrideEventData );
  }

  public MissingLinkedTransaction (byte[] overrideEventData) {
    this ( (AContext[])null,
             (Object[])null,
             overrideEventData );
  }
}
