/*
 * Builds a record for an event tagged with both the Warning and OperationalIssue categories,
 * reported under the "Transaction Manager" interface. The seven convenience constructors only fill
 * absent context, detail or raw data with null before delegating to the full constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class TranmgrLoadingTranControlNodeNotFound extends AEventRecord
{
  /**
   * A single integer entry, autoboxed to Integer because the array is Object[].
   */
  private static final Object[] PARAM_SOURCES =
    {
      0, 
    };
  public static final int EVENT_ID = 0x8000144F;
  public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
  /**
   * Null, not an empty array, is what the base constructor receives for both closes lists.
   */
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "Transaction Manager";
  
  public TranmgrLoadingTranControlNodeNotFound()
  {
    this(null,null,null);
  }
  public TranmgrLoadingTranControlNodeNotFound(byte[] data)
  {
    this(null,null,data);
  }
  /**
   * A bare null argument does not compile against the single-argument constructors: byte[],
   * Object[] and AContext[] all accept it, and byte[] is unrelated to the other two, so callers
   * cast the null.
   */
  public TranmgrLoadingTranControlNodeNotFound(Object[] detail)
  {
    this(detail,null);
  }
  public TranmgrLoadingTranControlNodeNotFound(Object[] detail,byte[] data)
  {
    this(null,detail,data);
  }
  public TranmgrLoadingTranControlNodeNotFound(AContext[] context)
  {
    this(context,null,null);
  }
  public TranmgrLoadingTranControlNodeNotFound(AContext[] context,byte[] data)
  {
    this(context,null,data);
  }
  public TranmgrLoadingTranControlNodeNotFound(AContext[] context,Object[] detail)
  {
    this(context,detail,null);
  }
  public TranmgrLoadingTranControlNodeNotFound(AContext[] context,Object[] detail,byte[] data)
  {
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
      {
        Warning.getInstance(), 
        OperationalIssue.getInstance(), 
      }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
  }
}
