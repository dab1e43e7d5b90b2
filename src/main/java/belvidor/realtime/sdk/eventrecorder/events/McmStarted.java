/*
 * Defines one fixed event record type on top of AEventRecord. Every constructor delegates to the
 * three-argument form, which hands this class's constants and a new category array to the
 * superclass. Any argument a caller leaves out reaches the superclass as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.HsmContext;

public class McmStarted extends AEventRecord {
  //  ##  Constants  ##########################################################

  private static final Object[]
    PARAM_SOURCES = { HsmContext.class };

  /**
   * SUPPORT_ID comes from a static method call, so it is not a compile-time constant. It is set
   * during class initialization, after EVENT_ID, which is a constant.
   */
  public static final int
    EVENT_ID = 0x400000CB,
    SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

  /**
   * Both are null, so no closing lists are passed to the superclass.
   */
  private static final int[]
    CLOSES = null,
    CLOSES_SUPPORT_IDS = null;

  private static final String
    SUPPORT_INTERFACE = "MCM Server";

  //  ##  Constructors  #######################################################

  public McmStarted () {
    this ( (AContext[])null, (Object[])null, (byte[])null );
  }

  public McmStarted (AContext[] context, Object[] detailParams, byte[] overrideEventData) {
    // A new three-entry category array is built for each instance. The arguments must follow the
    // AEventRecord constructor's parameter order.
    super (
      EVENT_ID,
      SUPPORT_INTERFACE,
      SUPPORT_ID,
      new ACategory[] {
        Informational.getInstance(),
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

  public McmStarted (AContext[] context, Object[] detailParams) {
    this (context, detailParams, (byte[])null );
  }

  public McmStarted (Object[] detailParams) {
    this ( (AContext[])null, detailParams, (byte[])null );
  }

  public McmStarted (Object[] detailParams, byte[] overrideEventData) {
    this ( (AContext[])null, detailParams, overrideEventData );
  }

  public McmStarted (AContext[] context) {
    this ( context, (Object[])null, (byte[])null );
  }

  public McmStarted (AContext[] context, byte[] overrideEventData) {
    this ( context, (Object[])null, overrideEventData );
  }

  public McmStarted (byte[] overrideEventData) {
    this ( (AContext[])null,
             (Object[])null,
             overrideEventData );
  }
}
