/*
 * Defines a warning record, also classed as an operational issue, reported under the "RealtimeSDK"
 * interface with one integer parameter source and no closes lists. All constructors end in a
 * single super call that carries the fixed identifiers.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class TranmgrMaskPanCompletelyDisabled extends AEventRecord
{
  private static final Object[] PARAM_SOURCES =
    {
      0,
    };
  public static final int EVENT_ID = 0x8000142F;
  /**
   * As a static final set by a method call, it is computed once when the class is initialised, not
   * for each instance.
   */
  public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";
  
  public TranmgrMaskPanCompletelyDisabled()
  {
    this(null,null,null);
  }
  public TranmgrMaskPanCompletelyDisabled(byte[] data)
  {
    this(null,null,data);
  }
  public TranmgrMaskPanCompletelyDisabled(Object[] detail)
  {
    this(detail,null);
  }
  public TranmgrMaskPanCompletelyDisabled(Object[] detail,byte[] data)
  {
    this(null,detail,data);
  }
  public TranmgrMaskPanCompletelyDisabled(AContext[] context)
  {
    this(context,null,null);
  }
  public TranmgrMaskPanCompletelyDisabled(AContext[] context,byte[] data)
  {
    this(context,null,data);
  }
  public TranmgrMaskPanCompletelyDisabled(AContext[] context,Object[] detail)
  {
    this(context,detail,null);
  }
  /**
   * The shorter constructors reach here with null for each piece they omit, so the base
   * constructor sees null rather than empty arrays.
   */
  public TranmgrMaskPanCompletelyDisabled(AContext[] context,Object[] detail,byte[] data)
  {
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
      {
        Warning.getInstance(), 
        OperationalIssue.getInstance(), 
      }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
  }
}
