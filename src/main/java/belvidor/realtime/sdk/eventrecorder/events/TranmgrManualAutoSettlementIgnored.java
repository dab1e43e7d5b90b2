/*
 * Defines a warning event that is also tagged OperationalIssue and LegacyEventLogEvent, whose
 * parameter sources start with the NodeContext class followed by the integer 0. The overloaded
 * constructors pass whatever context, detail and raw bytes they get, with null for the rest,
 * through to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrManualAutoSettlementIgnored extends AEventRecord
{
  /**
   * Mixes a Class object and an autoboxed Integer in one Object[], so the base class receives
   * entries of two kinds in this fixed order.
   */
  private static final Object[] PARAM_SOURCES =
    {
      NodeContext.class, 
      0, 
    };
  public static final int EVENT_ID = 0x800013D9;
  public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "Transaction Manager";
  
  public TranmgrManualAutoSettlementIgnored()
  {
    this(null,null,null);
  }
  public TranmgrManualAutoSettlementIgnored(byte[] data)
  {
    this(null,null,data);
  }
  /**
   * The argument's static type decides the route. An array typed AContext[] at compile time
   * selects the AContext[] constructor instead, and is treated as context rather than detail.
   */
  public TranmgrManualAutoSettlementIgnored(Object[] detail)
  {
    this(detail,null);
  }
  public TranmgrManualAutoSettlementIgnored(Object[] detail,byte[] data)
  {
    this(null,detail,data);
  }
  public TranmgrManualAutoSettlementIgnored(AContext[] context)
  {
    this(context,null,null);
  }
  public TranmgrManualAutoSettlementIgnored(AContext[] context,byte[] data)
  {
    this(context,null,data);
  }
  public TranmgrManualAutoSettlementIgnored(AContext[] context,Object[] detail)
  {
    this(context,detail,null);
  }
  public TranmgrManualAutoSettlementIgnored(AContext[] context,Object[] detail,byte[] data)
  {
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
      {
        Warning.getInstance(), 
        OperationalIssue.getInstance(), 
        LegacyEventLogEvent.getInstance(), 
      }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
  }
}
