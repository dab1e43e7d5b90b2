/*
 * Describes an informational event that is also filed under LegacyEventLogEvent and
 * OperationalIssue. Unlike records with null closes lists, it names one event in CLOSES and one
 * support id in CLOSES_SUPPORT_IDS. The full constructor hands both lists to AEventRecord with the
 * rest of the metadata.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class TranmgrLowQueueThresholdCrossed extends AEventRecord
{
  private static final Object[] PARAM_SOURCES =
    {
      0, 
    };
  public static final int EVENT_ID = 0x400013F3;
  public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
  /**
   * A literal event id. The support-id array below has one entry at the same position, taken from
   * TranmgrHighQueueThresholdCrossed.SUPPORT_ID rather than from a literal.
   */
  private static final int[] CLOSES =
    {
      0x800013F2,
    };
  private static final int[] CLOSES_SUPPORT_IDS =
    {
      TranmgrHighQueueThresholdCrossed.SUPPORT_ID,
    };
  private static final String SUPPORT_INTERFACE = "Transaction Manager";
  
  public TranmgrLowQueueThresholdCrossed()
  {
    this(null,null,null);
  }
  public TranmgrLowQueueThresholdCrossed(byte[] data)
  {
    this(null,null,data);
  }
  public TranmgrLowQueueThresholdCrossed(Object[] detail)
  {
    this(detail,null);
  }
  public TranmgrLowQueueThresholdCrossed(Object[] detail,byte[] data)
  {
    this(null,detail,data);
  }
  /**
   * AContext[] is a subtype of Object[], so an AContext[] argument picks this overload over the
   * Object[] one as the more specific match.
   */
  public TranmgrLowQueueThresholdCrossed(AContext[] context)
  {
    this(context,null,null);
  }
  public TranmgrLowQueueThresholdCrossed(AContext[] context,byte[] data)
  {
    this(context,null,data);
  }
  public TranmgrLowQueueThresholdCrossed(AContext[] context,Object[] detail)
  {
    this(context,detail,null);
  }
  public TranmgrLowQueueThresholdCrossed(AContext[] context,Object[] detail,byte[] data)
  {
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
      {
        Informational.getInstance(), 
        LegacyEventLogEvent.getInstance(), 
        OperationalIssue.getInstance(), 
      }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
  }
}
