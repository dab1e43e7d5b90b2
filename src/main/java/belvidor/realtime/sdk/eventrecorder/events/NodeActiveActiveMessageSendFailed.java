/*
 * Defines an event record in the Warning and OperationalIssue categories, without the
 * LegacyEventLogEvent category. The constructors differ only in which of context, detail
 * parameters and override data they accept. Each one delegates to the three-argument constructor,
 * which passes the missing arguments as null together with this class's fixed constants.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * PARAM_SOURCES holds four entries in one shared array: the boxed Integers 0, 1 and 2, followed by
 * ExceptionContext.class.
 */
public class NodeActiveActiveMessageSendFailed extends AEventRecord {
  //  ##  Constants  ##########################################################

  private static final Object[]
    PARAM_SOURCES = { 0, 1, 2, ExceptionContext.class };

  /**
   * EVENT_ID is public, so other classes can refer to it. SUPPORT_ID is derived from it through
   * AEventRecord.getLowWord.
   */
  public static final int
    EVENT_ID = 0x80000241,
    SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

  private static final int[]
    CLOSES = null,
    CLOSES_SUPPORT_IDS = null;

  private static final String
    SUPPORT_INTERFACE = "RealtimeSDK";

  //  ##  Constructors  #######################################################

  public NodeActiveActiveMessageSendFailed () {
    this ( (AContext[])null, (Object[])null, (byte[])null );
  }

  public NodeActiveActiveMessageSendFailed (AContext[] context, Object[] detailParams, byte[] overrideEventData) {
    super (
      EVENT_ID,
      SUPPORT_INTERFACE,
      SUPPORT_ID,
      new ACategory[] {
        Warning.getInstance(),
        OperationalIssue.getInstance()
      },
      context, detailParams, 
      PARAM_SOURCES, 
      CLOSES, 
      CLOSES_SUPPORT_IDS,
      overrideEventData
    );
  }

  public NodeActiveActiveMessageSendFailed (AContext[] context, Object[] detailParams) {
    this (context, detailParams, (byte[])null );
  }

  public NodeActiveActiveMessageSendFailed (Object[] detailParams) {
    this ( (AContext[])null, detailParams, (byte[])null );
  }

  public NodeActiveActiveMessageSendFailed (Object[] detailParams, byte[] overrideEventData) {
    this ( (AContext[])null, detailParams, overrideEventData );
  }

  public NodeActiveActiveMessageSendFailed (AContext[] context) {
    this ( context, (Object[])null, (byte[])null );
  }

  public NodeActiveActiveMessageSendFailed (AContext[] context, byte[] overrideEventData) {
    // Context and override data are forwarded, while the detail-parameters argument is null.
    this ( context, (Object[])null, overrideEventData );
  }

  public NodeActiveActiveMessageSendFailed (byte[] overrideEventData) {
    this ( (AContext[])null,
             (Object[])null,
             overrideEventData );
  }
}
