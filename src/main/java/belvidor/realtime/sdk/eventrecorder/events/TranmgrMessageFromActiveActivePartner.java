/*
 * Represents an informational event that is also categorised MessageUnpacked, reported under
 * "Transaction Manager". Its parameter sources list the MessageContext class and then the integer
 * 0. Every constructor ends in the full constructor, which forwards these, with the caller's
 * context, detail and data, to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessageUnpacked;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class TranmgrMessageFromActiveActivePartner extends AEventRecord
{
  private static final Object[] PARAM_SOURCES =
    {
      MessageContext.class, 
      0, 
    };
  /**
   * Public and static, so it is readable without creating a record; SUPPORT_ID below is derived
   * from it.
   */
  public static final int EVENT_ID = 0x40001433;
  public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "Transaction Manager";
  
  /**
   * With no arguments, the record carries null context, null detail and null data.
   */
  public TranmgrMessageFromActiveActivePartner()
  {
    this(null,null,null);
  }
  public TranmgrMessageFromActiveActivePartner(byte[] data)
  {
    this(null,null,data);
  }
  public TranmgrMessageFromActiveActivePartner(Object[] detail)
  {
    this(detail,null);
  }
  public TranmgrMessageFromActiveActivePartner(Object[] detail,byte[] data)
  {
    this(null,detail,data);
  }
  public TranmgrMessageFromActiveActivePartner(AContext[] context)
  {
    this(context,null,null);
  }
  public TranmgrMessageFromActiveActivePartner(AContext[] context,byte[] data)
  {
    this(context,null,data);
  }
  public TranmgrMessageFromActiveActivePartner(AContext[] context,Object[] detail)
  {
    this(context,detail,null);
  }
  public TranmgrMessageFromActiveActivePartner(AContext[] context,Object[] detail,byte[] data)
  {
    // The category order is Informational then MessageUnpacked, and the array is rebuilt for every
    // record.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
      {
        Informational.getInstance(), 
        MessageUnpacked.getInstance(), 
      }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
  }
}
