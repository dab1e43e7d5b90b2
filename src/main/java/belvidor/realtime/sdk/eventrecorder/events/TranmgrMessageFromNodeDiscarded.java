/*
 * Defines a warning-only event record under "RealtimeSDK". It takes the same MessageContext,
 * NodeContext, EndpointContext and integer parameter sources as TranmgrMessageFromNode, but has
 * the single Warning category. All overloads collapse into the full constructor, which calls
 * AEventRecord once.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrMessageFromNodeDiscarded extends AEventRecord
{
  private static final Object[] PARAM_SOURCES =
    {
      MessageContext.class, 
      NodeContext.class, 
      EndpointContext.class, 
      0, 
    };
  /**
   * SUPPORT_ID is taken from this value through AEventRecord.getLowWord, so changing it changes
   * both identifiers.
   */
  public static final int EVENT_ID = 0x800013FE;
  public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
  /**
   * Both closes arrays are null and are passed to the base constructor as they are.
   */
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";
  
  public TranmgrMessageFromNodeDiscarded()
  {
    this(null,null,null);
  }
  public TranmgrMessageFromNodeDiscarded(byte[] data)
  {
    this(null,null,data);
  }
  /**
   * A caller holding an array typed Object[] lands here even if its elements are contexts; only an
   * argument typed AContext[] picks the context constructor.
   */
  public TranmgrMessageFromNodeDiscarded(Object[] detail)
  {
    this(detail,null);
  }
  public TranmgrMessageFromNodeDiscarded(Object[] detail,byte[] data)
  {
    this(null,detail,data);
  }
  public TranmgrMessageFromNodeDiscarded(AContext[] context)
  {
    this(context,null,null);
  }
  public TranmgrMessageFromNodeDiscarded(AContext[] context,byte[] data)
  {
    this(context,null,data);
  }
  public TranmgrMessageFromNodeDiscarded(AContext[] context,Object[] detail)
  {
    this(context,detail,null);
  }
  public TranmgrMessageFromNodeDiscarded(AContext[] context,Object[] detail,byte[] data)
  {
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
      {
        Warning.getInstance(), 
      }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
  }
}
