/*
 * Defines a warning-category event record with three integer parameter sources and no closes
 * lists. Every constructor funnels into the three-argument one, which hands the fixed identifiers
 * and metadata, plus the caller's context, detail and data, to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class TranmgrJdbcQueryTimeout extends AEventRecord
{
  private static final Object[] PARAM_SOURCES =
    {
      0, 
      1, 
      2, 
    };
  public static final int EVENT_ID = 0x800013FF;
  /**
   * Derived from EVENT_ID through AEventRecord.getLowWord once, when the class is initialised.
   */
  public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";
  
  public TranmgrJdbcQueryTimeout()
  {
    this(null,null,null);
  }
  public TranmgrJdbcQueryTimeout(byte[] data)
  {
    this(null,null,data);
  }
  /**
   * Goes through the detail-and-data constructor, so it reaches the full constructor with null
   * context and null data.
   */
  public TranmgrJdbcQueryTimeout(Object[] detail)
  {
    this(detail,null);
  }
  public TranmgrJdbcQueryTimeout(Object[] detail,byte[] data)
  {
    this(null,detail,data);
  }
  public TranmgrJdbcQueryTimeout(AContext[] context)
  {
    this(context,null,null);
  }
  public TranmgrJdbcQueryTimeout(AContext[] context,byte[] data)
  {
    this(context,null,data);
  }
  public TranmgrJdbcQueryTimeout(AContext[] context,Object[] detail)
  {
    this(context,detail,null);
  }
  public TranmgrJdbcQueryTimeout(AContext[] context,Object[] detail,byte[] data)
  {
    // A new single-element category array is built on each construction.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
      {
        Warning.getInstance(), 
      }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
  }
}
