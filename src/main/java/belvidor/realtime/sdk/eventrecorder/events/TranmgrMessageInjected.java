/*
 * Describes an informational, MessageUnpacked event under "Transaction Manager". Its parameter
 * sources are the MessageContext and NodeContext classes followed by the integers 0 and 1. Each
 * constructor fills any omitted context, detail or data with null. The last one forwards
 * everything, with the fixed id and closes lists, to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessageUnpacked;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrMessageInjected extends AEventRecord
{
  /**
   * Two class entries, then two autoboxed Integer entries, so the array holds four mixed Object
   * values in this order.
   */
  private static final Object[] PARAM_SOURCES =
    {
      MessageContext.class, 
      NodeContext.class, 
      0, 
      1, 
    };
  public static final int EVENT_ID = 0x4000140F;
  public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "Transaction Manager";
  
  public TranmgrMessageInjected()
  {
    this(null,null,null);
  }
  public TranmgrMessageInjected(byte[] data)
  {
    this(null,null,data);
  }
  /**
   * Detail only: reaches the full constructor through the detail-and-data overload, with data
   * null.
   */
  public TranmgrMessageInjected(Object[] detail)
  {
    this(detail,null);
  }
  public TranmgrMessageInjected(Object[] detail,byte[] data)
  {
    this(null,detail,data);
  }
  public TranmgrMessageInjected(AContext[] context)
  {
    this(context,null,null);
  }
  public TranmgrMessageInjected(AContext[] context,byte[] data)
  {
    this(context,null,data);
  }
  public TranmgrMessageInjected(AContext[] context,Object[] detail)
  {
    this(context,detail,null);
  }
  public TranmgrMessageInjected(AContext[] context,Object[] detail,byte[] data)
  {
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
      {
        Informational.getInstance(), 
        MessageUnpacked.getInstance(), 
      }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
  }
}
